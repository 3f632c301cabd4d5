/*
 * Static helpers that read device facts from Android. They give the screen width from the default
 * display, a device id with a fixed fallback string, and the app's version name from the package
 * manager. The Build fingerprint and model are lowercased once, when the class loads.
 */
package beltaza;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

/**
 * 设备信息类，提供了获取基本设备信息的方法
 **/
public class DeviceInfo {
    public static boolean initialized = false;

    private static final String fingerprint = Build.FINGERPRINT.toLowerCase();
    public static final String model = Build.MODEL.toLowerCase();

    private static String defaultImei = "VENDOR_DEFAULT_IMEI";


    public static int cachedWidth = 0;
    public static int cachedHeight = 0;

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context con) {
        // Reads the width in pixels through the deprecated Display.getWidth of the default
        // display.
        return ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static String getImei(Context context) {
        try {
            // A null or empty id, or any exception from TelephonyUtils, leads to the fixed
            // "VENDOR_DEFAULT_IMEI" string, so the result is never empty.
            String imei = TelephonyUtils.readDeviceId();
            if (!TextUtils.isEmpty(imei))
                return imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "VENDOR_DEFAULT_IMEI";
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // String.format with "%s" renders a null versionName as the text "null". An empty name
            // returns "", and a NameNotFoundException leaves the initial "" as the result.
            versionName = String.format("%s", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            if (versionName == null || versionName.length() == 0) {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
