/*
 * Contract for starting and stopping a Wi-Fi access point and reading its configuration, with
 * callbacks that report either success or an int failure reason.
 */
package beltaza;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;

public interface HotspotController {
    interface StartCallback {
        public void onFailure(int reason);
        public void onSuccess();
    }
    interface CancelCallback {
        public void onFailure(int reason);
        public void onSuccess();
    }

    WifiConfiguration getApConfig();

    void cancelWifiAp(Context context, HotspotController.CancelCallback callback, long TIMEOUT);

    void startWifiAp(Context context, Handler handler, HotspotController.StartCallback callback);
}
