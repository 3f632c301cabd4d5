/*
 * Process-wide singleton that forwards hotspot start, stop and config reads to one
 * LocalOnlyHotspot controller. The instance is created by the nested holder class's static
 * initializer, which the JVM runs once, on the first getInstance call.
 */
package beltaza;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;

import com.qihoo.android.o.wifi.impl.LocalOnlyHotspot;

public class LocalHotspotManager {

    private HotspotController hotspot = new LocalOnlyHotspot();

    public static LocalHotspotManager getInstance() {
        return HotspotHolder.instance;
    }


    private LocalHotspotManager() {
    }

    /**
     * TargetApi only silences lint; callers must still check that the SDK level is at least O.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void startHotspot(Context context, Handler handler, final HotspotController.StartCallback callback) {
        hotspot.startWifiAp(context, handler, callback);
    }

    public WifiConfiguration getApConfig() {
        return hotspot.getApConfig();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void cancelHotspot(Context context, HotspotController.CancelCallback cancelCallback, long TIMEOUT) {
        hotspot.cancelWifiAp(context, cancelCallback, TIMEOUT);
    }


    static class HotspotHolder {
        public static LocalHotspotManager instance = new LocalHotspotManager();
    }
}
