package com.ak.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ak.base.AppContext;
import com.ak.base.HashUtil;

/**
 * The device's identity as the requests report it. An id the system withholds is "".
 */
public final class DeviceInfo {

    public static String getUniqueId() {
        return HashUtil.digest(getImei() + getAndroidId() + getSerialNo());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppContext.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSerialNo() {
        return Build.SERIAL;
    }
}
