/*
 * Stand-in for the phone's Wi-Fi hotspot hardware: Robolectric's WifiManager takes a local-only
 * hotspot request and never answers it. This plays the device: like the system it picks the
 * hotspot's SSID and passphrase itself and hands the app its reservation, on the caller's handler.
 * Registered for every test and the launcher in src/test/resources/robolectric.properties.
 */
package com.qihoo360.transfer.standin;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import java.security.SecureRandom;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class HotspotDevice extends ShadowWifiManager {
    private static final SecureRandom random = new SecureRandom();

    @RealObject
    private WifiManager wifiManager;

    @Implementation
    protected void startLocalOnlyHotspot(final WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        SoftApConfiguration config = new SoftApConfiguration.Builder()
                .setSsid("AndroidShare_" + (1000 + random.nextInt(9000)))
                .setPassphrase(Long.toString(Math.abs(random.nextLong()), 36), SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .build();
        final WifiManager.LocalOnlyHotspotReservation reservation = wifiManager.new LocalOnlyHotspotReservation(config);
        new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStarted(reservation);
            }
        });
    }
}
