/*
 * Holds the SDK's version constants and two values cached lazily from the "firm_sdk_config"
 * preferences: the core version and a device fingerprint. After the first load, each getter
 * returns the value held in memory.
 */
package com.ak.sdk.core.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.base.AppContext;
import com.ak.device.DeviceIdStore;

public final class SdkInfo {
    public static final String SDK_VERSION = "1.4";
    public static final String CORE_VERSION = "1021";

    public static boolean coreEnabled = true;

    public static String cachedVersion = "";
    private static String cachedFingerPrint = null;

    public static String getCoreVersion() {
        // A missing key falls back to SDK_VERSION. A stored empty string leaves the cache empty,
        // so in that case preferences are read again on every call.
        if (TextUtils.isEmpty(cachedVersion)) {
            SharedPreferences prefs = AppContext.getSharedPreferences("firm_sdk_config");
            cachedVersion = prefs.getString("sdkv", SDK_VERSION);
        }
        return cachedVersion;
    }

    public static String getFingerPrint() {
        if (cachedFingerPrint == null) {
            SharedPreferences prefs = AppContext.getSharedPreferences("firm_sdk_config");
            String fp = prefs.getString("finger_print", "");
            if (TextUtils.isEmpty(fp)) {
                // When nothing is stored, DeviceIdStore is asked to save an id and the id is then
                // read back. A non-empty id is committed synchronously, so later processes skip
                // this lookup.
                DeviceIdStore.saveDeviceId();
                fp = DeviceIdStore.getDeviceIdentifier();
                if (!TextUtils.isEmpty(fp)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("finger_print", fp);
                    editor.commit();
                } else {
                    fp = "";
                }
            }
            // An empty result is cached too, because only null means "not loaded", so a failed
            // lookup is not retried in this process.
            cachedFingerPrint = fp;
        }
        return cachedFingerPrint;
    }
}
