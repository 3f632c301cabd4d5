/*
 * A JSON object that fills itself with device, screen, network and app fields from the device
 * helpers, SdkInfo and AppInfo. fillAllParams is the public entry point. The two private fill
 * methods write overlapping key sets, and because put replaces an existing key, the last value
 * written under a key wins.
 */
package com.ak.sdk.core.params;

import com.ak.base.AppContext;
import com.ak.device.DeviceInfo;
import com.ak.device.NetworkInfo;
import com.ak.device.ScreenInfo;
import com.ak.device.TelephonyInfo;
import com.ak.firm.network.MacAddressReader;
import com.ak.location.LocationTracker;
import com.ak.sdk.core.config.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportPayload extends JSONObject {
    private void fillDeviceParams() throws JSONException {
        put("m2id", DeviceInfo.getUniqueId());
        put("fp", SdkInfo.getFingerPrint());
        put("model", DeviceInfo.getModel());
        put("sh", ScreenInfo.getScreenHeight());
        put("sw", ScreenInfo.getScreenWidth());
        put("dip", ScreenInfo.getDip());
        put("sdkv", SdkInfo.getCoreVersion());
        put("sdkcorev", SdkInfo.CORE_VERSION);
        put("appv", AppInfo.getVersionName());
        put("appname", AppInfo.getAppName());
        put("apppkg", AppInfo.getPackageName());
        put("st", String.valueOf(System.currentTimeMillis()));
        // "os" is the constant 1 here, whereas fillAllParams writes DeviceInfo.getSdkVersion()
        // under the same key.
        put("os", 1);
        put("osv", DeviceInfo.getSystemVersion());
        put("net", NetworkInfo.getNetworkType());
        put("carrier", TelephonyInfo.getOperator());
    }

    private void fillAppParams() throws JSONException {
        put("pver", 1);
        put("channelid", 8);
        put("sdkv", SdkInfo.getCoreVersion());
        put("sdkcorev", SdkInfo.CORE_VERSION);
        put("appname", AppInfo.getAppName());
        put("appv", AppInfo.getVersionName());
        put("apppkg", AppInfo.getPackageName());
        put("appvc", AppInfo.getVersionCode());
        put("os", 1);
        put("osv", DeviceInfo.getSystemVersion());
        put("m2id", DeviceInfo.getUniqueId());
        put("model", DeviceInfo.getModel());
        put("brand", DeviceInfo.getBrand());
        put("net", NetworkInfo.getNetworkType());
        put("carrier", TelephonyInfo.getOperator());
    }

    /**
     * This set uses the keys "md", "br", "m2" and "appvint" where the private methods use "model",
     * "brand", "m2id" and "appvc", so whoever reads this payload must use these names.
     */
    public final void fillAllParams() throws JSONException {
        put("channelid", 8);
        put("sdkv", SdkInfo.getCoreVersion());
        put("sdkcorev", SdkInfo.CORE_VERSION);
        put("imei", DeviceInfo.getImei());
        put("androidid", DeviceInfo.getAndroidId());
        put("serialno", DeviceInfo.getSerialNo());
        put("md", DeviceInfo.getModel());
        put("br", DeviceInfo.getBrand());
        put("os", DeviceInfo.getSdkVersion());
        put("osv", DeviceInfo.getSystemVersion());
        put("carrier", TelephonyInfo.getOperator());
        put("sw", ScreenInfo.getScreenWidth());
        put("sh", ScreenInfo.getScreenHeight());
        put("dip", ScreenInfo.getDip());
        put("m2", DeviceInfo.getUniqueId());
        put("mac", MacAddressReader.getMacAddress(AppContext.getAppContext()));
        put("apppkg", AppInfo.getPackageName());
        put("appname", AppInfo.getAppName());
        put("appv", AppInfo.getVersionName());
        put("appvint", AppInfo.getVersionCode());
        put("so", ScreenInfo.getSo());
        put("net", NetworkInfo.getNetworkType());
        // LocationTracker supplies longitude and latitude as strings. One that is not a number
        // makes parseDouble throw NumberFormatException, which is unchecked and not a
        // JSONException, so it reaches the caller.
        put("lon", Double.parseDouble(LocationTracker.getInstance().getLongitude()));
        put("lat", Double.parseDouble(LocationTracker.getInstance().getLatitude()));
        // If the "http.agent" property is unset, the value is null, and JSONObject.put with null
        // removes "ua" instead of storing it.
        put("ua", System.getProperty("http.agent"));
    }
}
