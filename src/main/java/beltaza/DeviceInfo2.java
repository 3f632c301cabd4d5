package beltaza;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;

/**
 * Device and client facts for requests and reports. Ids, channel, model, CPU and screen come from
 * the host's description (HostInfoHelper), with the device's own values where the host gives
 * none; this module's version comes from DeviceInfoHolder.
 */
public class DeviceInfo2 {
    static final String KEY_START_COUNT = "start_count";

    private static DeviceInfo3 host() {
        return HostInfoHelper.getHostInfo();
    }

    private static String orElse(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    public static String getDeviceId() {
        return getPrimaryDeviceId();
    }

    public static String getPrimaryDeviceId() {
        return host().imei;
    }

    public static String getSecondaryDeviceId() {
        return host().imei2;
    }

    public static String getDeviceIdByFlag(boolean primary) {
        return primary ? getPrimaryDeviceId() : getSecondaryDeviceId();
    }

    public static String getDeviceModelName() {
        return orElse(host().model, Build.MODEL);
    }

    public static String getEncodedModel() {
        try {
            return URLEncoder.encode(getDeviceModelName(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The channel the app was installed from when apk is set, else the host's channel.
     */
    public static String getChannelName(boolean apk) {
        return apk ? host().apkChannel : host().channel;
    }

    public static String getClientVersionCode() {
        return host().versionCode;
    }

    public static int getVersionCode() {
        return DeviceInfoHolder.getIntInfo();
    }

    public static String getVersionName() {
        return DeviceInfoHolder.getStringInfo();
    }

    public static String getCpuAbi1() {
        return orElse(host().abi, Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
    }

    public static String getCpuAbi2() {
        return orElse(host().abi2, Build.SUPPORTED_ABIS.length > 1 ? Build.SUPPORTED_ABIS[1] : "");
    }

    public static String getCpuCores() {
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    public static String getCpuInfo() {
        return orElse(host().cpu, Build.HARDWARE);
    }

    /**
     * The "Features" line of /proc/cpuinfo, or "" where there is none.
     */
    public static String getCpuFeature() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Features") || line.startsWith("flags")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            DebugLog.logError("DeviceInfo2", "getCpuFeature", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Screen size as width_height.
     */
    public static String getPpi() {
        return host().screenSize;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    private static ActivityManager.MemoryInfo readMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /**
     * Available and total memory in bytes, as available_total.
     */
    public static String getMemoryInfo() {
        ActivityManager.MemoryInfo info = readMemory();
        return info.availMem + "_" + info.totalMem;
    }

    public static long getTotalMemory() {
        return readMemory().totalMem;
    }

    /**
     * How many times the app has been started, as StatsManager counts them.
     */
    public static int getStartCount() {
        return SharedPrefsHelper.getDefaultInt(KEY_START_COUNT, 0);
    }

    /**
     * The SIM operator (MCC and MNC), or "" without a SIM.
     */
    public static String getCarrierId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : orElse(tm.getSimOperator(), "");
    }

    public static int getScreenWidth(Context context) {
        return DeviceInfo.getScreenWidth(context);
    }

    public static boolean isCoolpad() {
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        return brand.contains("coolpad") || brand.contains("yulong");
    }
}
