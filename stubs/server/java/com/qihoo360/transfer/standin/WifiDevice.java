/*
 * Stand-in for the phone's Wi-Fi radio as a client, and for the air between two phones on this
 * machine: Robolectric's WifiManager finds no networks and joins none. A hotspot that HotspotDevice
 * starts is announced in a folder (setting transfer.air) that every phone's scan reads; joining
 * one with its key gives the phone the link that a hotspot's DHCP server hands out, with this
 * machine (127.0.0.1) as the phone's and the server's address. A wrong key joins nothing.
 * Registered for every test and the launcher in src/test/resources/robolectric.properties.
 */
package com.qihoo360.transfer.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@Implements(WifiManager.class)
public class WifiDevice extends HotspotDevice {

    private static File air() {
        File dir = new File(System.getProperty("transfer.air", System.getProperty("java.io.tmpdir") + "/transfer-air"));
        dir.mkdirs();
        return dir;
    }

    @Implementation
    @Override
    protected void startLocalOnlyHotspot(final WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        super.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                try {
                    File f = new File(air(), reservation.getSoftApConfiguration().getSsid());
                    Files.write(f.toPath(), reservation.getSoftApConfiguration().getPassphrase().getBytes(StandardCharsets.UTF_8));
                    f.deleteOnExit();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                callback.onStarted(reservation);
            }
        }, handler);
    }

    private boolean scanRunning;

    /**
     * The hotspots on the air, secured with WPA2 as HotspotDevice starts them. As on a phone, a
     * scan takes a moment and asks made while it runs get its one answer.
     */
    @Implementation
    @Override
    protected boolean startScan() {
        if (!scanRunning) {
            scanRunning = true;
            new Handler(Looper.getMainLooper()).postDelayed(this::scanDone, 1000);
        }
        return true;
    }

    private void scanDone() {
        scanRunning = false;
        List<ScanResult> found = new ArrayList<>();
        File[] hotspots = air().listFiles();
        for (int i = 0; hotspots != null && i < hotspots.length; i++) {
            ScanResult r = new ScanResult();
            r.SSID = hotspots[i].getName();
            r.BSSID = String.format("02:00:00:00:%02x:%02x", i / 256, i % 256);
            r.capabilities = "[WPA2-PSK-CCMP][ESS]";
            r.level = -40;
            found.add(r);
        }
        setScanResults(found);
        super.startScan();
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean ok = super.enableNetwork(netId, attemptConnect);
        for (WifiConfiguration c : getConfiguredNetworks()) {
            if (c.networkId == netId && c.SSID != null) {
                join(c.SSID.replace("\"", ""), c.preSharedKey == null ? "" : c.preSharedKey.replace("\"", ""));
            }
        }
        return ok;
    }

    private void join(String ssid, String key) {
        File hotspot = new File(air(), ssid);
        try {
            if (!hotspot.isFile() || !key.equals(new String(Files.readAllBytes(hotspot.toPath()), StandardCharsets.UTF_8))) {
                return;
            }
            Context context = RuntimeEnvironment.getApplication();
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            setConnectionInfo(info);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.ipAddress = 0x0100007f;
            dhcp.serverAddress = 0x0100007f;
            setDhcpInfo(dhcp);
            NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
            shadowOf(cm).setActiveNetworkInfo(connected);
            context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
