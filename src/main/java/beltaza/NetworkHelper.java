/*
 * Forwards Wi-Fi calls to the shared WifiHelper3 and mobile data calls to MobileDataController,
 * passing along the Context it was built with.
 */
package beltaza;

import android.content.Context;

public class NetworkHelper {
    private Context context;
    private WifiHelper3 wifiHelper;

    public NetworkHelper(Context context) {
        this.context = context;
        this.wifiHelper = WifiHelper3.getInstance(context);
    }

    /**
     * Empty string only when WifiManager returns no connection info.
     */
    public String getSsid() {
        return wifiHelper.getConnectedSsid();
    }

    public boolean enableWifi() {
        return wifiHelper.enableWifi();
    }

    public boolean connectWifi(String ssid) {
        return wifiHelper.connectToNetwork(ssid);
    }

    public boolean isMobileDataEnabled() {
        return MobileDataController.isMobileDataEnabled(context);
    }

    public boolean enableMobileData() {
        return MobileDataController.setMobileDataEnabled(context, true);
    }
}
