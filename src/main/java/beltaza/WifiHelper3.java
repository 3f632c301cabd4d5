/*
 * Shared Wi-Fi helper around WifiManager: it turns Wi-Fi on, reports the connected SSID and
 * connects to a saved network whose SSID contains a given name. connectToNetwork retries
 * connectToSavedNetwork up to three times, 100 ms apart, blocking the calling thread. The list of
 * saved networks is read once and kept in the instance for every later attempt.
 */
package beltaza;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiHelper3 {
    /**
     * Built on the first getInstance call; the Context passed then is kept for the rest of the
     * process.
     */
    private static WifiHelper3 instance = null;
    private WifiManager wifiManager;
    private Handler handler;
    private Context context;
    boolean wifiEnabling = false;
    private Set<StatusListener> listeners;
    private static int retryCount = 0;
    private static int attemptCount = 0;
    @SuppressWarnings("unused")
    private static int failureCount = 0;
    private List<WifiEntry> entries;
    /**
     * Fetched on the first connect attempt and not refreshed afterwards, so networks saved later
     * are not seen.
     */
    private List<WifiConfiguration> configuredNetworks;

    public static synchronized WifiHelper3 getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper3(context);
        }
        return instance;
    }

    public WifiHelper3(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        entries = new ArrayList<WifiEntry>();
        // A Handler built without arguments binds to the current thread's looper, so the first
        // getInstance call must come from a thread that has a Looper or construction throws.
        handler = new Handler();
        listeners = new HashSet<>();
    }

    public boolean enableWifi() {
        boolean alreadyEnabled = wifiManager.isWifiEnabled();
        // Starts at the current state so an already-enabled radio returns true without another
        // call.
        boolean enable = alreadyEnabled;
        if (!alreadyEnabled) {
            try {
                // True means the request was accepted, not that Wi-Fi is already on; a
                // SecurityException counts as failure.
                enable = wifiManager.setWifiEnabled(true);
            } catch (SecurityException ex) {
                enable = false;
            }
        }
        return enable;
    }

    public String getConnectedSsid() {
        String ssid = "";
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            ssid = info.getSSID();
        }
        return ssid;
    }

    public boolean connectToNetwork(String ssid) {
        boolean connected = false;
        // If the first two tries fail and the third succeeds, the thread sleeps 200 ms in all;
        // after three failures it returns false.
        for (int i = 0; i < 3; i++) {
            connected = connectToSavedNetwork(ssid);
            if (!connected) {
                SystemClock.sleep(100);
            } else {
                break;
            }
        }
        return connected;
    }

    private boolean connectToSavedNetwork(String ssid) {
        boolean connected = false;
        try {
            if (configuredNetworks == null) {
                configuredNetworks = wifiManager.getConfiguredNetworks();
            }
            if (configuredNetworks != null) {
                for (WifiConfiguration i : configuredNetworks) {
                    // Substring match against the stored SSID, which Android keeps in quotes, so
                    // "Home" also matches a saved "HomeOffice"; the first match in list order
                    // wins.
                    if (i.SSID.contains(ssid)) {
                        // The result comes from enableNetwork alone; the return value of
                        // reassociate is ignored.
                        connected = wifiManager.enableNetwork(i.networkId, true);
                        wifiManager.reassociate();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a SecurityException, counts as not connected so the caller's
            // retry loop tries again.
            connected = false;
        }
        return connected;
    }
}
