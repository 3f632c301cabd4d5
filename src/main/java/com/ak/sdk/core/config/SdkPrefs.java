/*
 * Reads and writes the same "firm_sdk_config" preferences file as SdkInfo, using the same "sdkv"
 * and "finger_print" keys, so both classes share the stored values. Each helper fetches the
 * preferences afresh. Every write uses commit, which blocks until the value is stored.
 */
package com.ak.sdk.core.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.base.AppContext;
import com.ak.device.DeviceIdStore;

public final class SdkPrefs {
    private static final String KEY_VERSION = "sdkv";
    private static final String KEY_FINGER_PRINT = "finger_print";
    private static final String KEY_CORE_SWITCH = "default_core_switch";
    private static final String KEY_LAST_UPLOAD = "last_upload_time";

    private static SharedPreferences getPrefs() {
        return AppContext.getSharedPreferences("firm_sdk_config");
    }

    private static String getSdkVersion() {
        return getPrefs().getString(KEY_VERSION, SdkInfo.SDK_VERSION);
    }

    private static void setCoreSwitch(boolean enabled) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(KEY_CORE_SWITCH, enabled);
        editor.commit();
    }

    private static boolean shouldUpload() {
        SharedPreferences prefs = getPrefs();
        long lastUpload = prefs.getLong(KEY_LAST_UPLOAD, 0);
        // 24L * 60 * 60000 is 86,400,000 ms, which is one day. With no stored time, the default of
        // 0 makes the first check true.
        return System.currentTimeMillis() - lastUpload >= 24L * 60 * 60000;
    }

    private static void markUploaded() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(KEY_LAST_UPLOAD, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Unlike SdkInfo.getFingerPrint, this keeps no cache. Each call reads preferences and, while
     * nothing is stored, repeats the DeviceIdStore lookup and write-back.
     */
    private static String getFingerPrint() {
        SharedPreferences prefs = getPrefs();
        String fp = prefs.getString(KEY_FINGER_PRINT, "");
        if (TextUtils.isEmpty(fp)) {
            DeviceIdStore.saveDeviceId();
            fp = DeviceIdStore.getDeviceIdentifier();
            if (!TextUtils.isEmpty(fp)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_FINGER_PRINT, fp);
                editor.commit();
            } else {
                fp = "";
            }
        }
        return fp;
    }
}
