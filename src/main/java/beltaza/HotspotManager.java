/*
 * Wraps a WifiAP so callers can switch the device's access point off, sharing one lazily created
 * instance across the process.
 */
package beltaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.transfer.sdk.core.wifi.wifihotspot.wifiap.WifiAP;

public class HotspotManager {
    /**
     * Created on the first getInstance call; later calls return this object and ignore the Context
     * they pass.
     */
    private static HotspotManager instance = null;
    private WifiAP wifiAp;
    private Handler handler;
    public static String SSID_PREFIX = "360ZS_";
    /**
     * When run, calls closeHotspot on the enclosing instance.
     */
    private Runnable closeRunnable = (new Runnable() {
        @Override
        public void run() {
            HotspotManager.this.closeHotspot();
        }
    });

    public HotspotManager(Context context) {
        wifiAp = new WifiAP(context);
        // Bound to the main looper, so anything posted to it runs on the UI thread, whichever
        // thread built the manager.
        handler = new Handler(Looper.getMainLooper());
    }

    public static HotspotManager getInstance(Context context) {
        if (instance == null) {
            instance = new HotspotManager(context);
        }
        return instance;
    }


    public void closeHotspot() {
        wifiAp.disableWifiAp();
    }

}
