package beltaza;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Saved Wi-Fi networks and app data can only be read with root; these checks tell what the phone
 * allows.
 */
public class WifiHelper {

    public static boolean isRootSupported() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when su runs commands as root, which the user grants once.
     */
    public static boolean isRootBackupEnabled() {
        if (!ShellUtil.rootChecked && isRootSupported()) {
            ShellUtil.rootChecked = ShellUtil.runSuCommand("id").contains("uid=0");
        }
        return ShellUtil.rootChecked;
    }

    /**
     * Before Android 11 other apps' files under Android/data can be read without root.
     */
    public static boolean isVersionSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * Adds each network of a wpa_supplicant.conf file ("network={" blocks with ssid and psk) to
     * the Wi-Fi settings; open networks have no psk. Returns how many were added.
     */
    public static int restoreNetworksFromFile(String path) {
        final WifiManager manager = (WifiManager) AppContext.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int added = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            WifiConfiguration config = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("network={")) {
                    config = new WifiConfiguration();
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else if (config != null && line.startsWith("ssid=")) {
                    config.SSID = line.substring(5);
                } else if (config != null && line.startsWith("psk=")) {
                    config.preSharedKey = line.substring(4);
                    config.allowedKeyManagement.clear();
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                } else if (config != null && line.equals("}")) {
                    if (config.SSID != null && manager.addNetwork(config) != -1) {
                        added++;
                    }
                    config = null;
                }
            }
        } catch (Exception e) {
            TransferLog.logException("WifiHelper", "restoreNetworksFromFile " + path, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return added;
    }
}
