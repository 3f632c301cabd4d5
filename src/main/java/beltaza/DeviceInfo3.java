/*
 * Holds a flat snapshot of device, build and package descriptors as public mutable fields, filled
 * in one pass by fromJson from a JSONObject. The fields carry no validation, and callers read them
 * directly after a successful fromJson.
 */
package beltaza;

import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceInfo3 {

    /**
     * 包名
     */
    public String packageName;

    public String versionCode;

    public String versionName;

    public String imei;

    public String imei2;

    public String model;

    public String brand;

    public String os;

    public String channel;

    public String sn;

    public String apkChannel;

    public String cpu;

    public String abi;

    public String abi2;

    public String screenSize;

    public boolean is360Os;

    public boolean isSupportWebp;

    public boolean isTestHost;

    public String status;

    public String vid;

    public String pid;

    /**
     * Screen diagonal as read by optDouble, which gives NaN when lcdSize is absent or not numeric.
     */
    public double lcdSize;

    public String androidId;

    public String buildId;

    public String authGuideRomAdaptedStatus;

    public String svnRelativeUrl;

    public String svnRevision;

    public String buildTaskId;

    public String apkName;


    /**
     * Reads every field with opt* getters, so a missing key gives an empty string or false instead
     * of throwing. Returns false and leaves all fields untouched when obj is null.
     */
    public boolean fromJson(JSONObject obj) {
        if (obj != null) {
            // JSON keys differ from field names here, for version_code and version_name below, and
            // for status2, which fills status.
            packageName = obj.optString("pkgName");
            versionCode = obj.optString("version_code");
            versionName = obj.optString("version_name");
            imei = obj.optString("imei");
            imei2 = obj.optString("imei2");
            model = obj.optString("model");
            brand = obj.optString("brand");
            os = obj.optString("os");
            channel = obj.optString("channel");
            sn = obj.optString("sn");
            apkChannel = obj.optString("apkChannel");
            cpu = obj.optString("cpu");
            abi = obj.optString("abi");
            abi2 = obj.optString("abi2");
            screenSize = obj.optString("screenSize");
            is360Os = obj.optBoolean("is360Os");
            isSupportWebp = obj.optBoolean("isSupportWebp");
            isTestHost = obj.optBoolean("isTestHost");
            status = obj.optString("status2");
            vid = obj.optString("vid");
            pid = obj.optString("pid");
            lcdSize = obj.optDouble("lcdSize");
            androidId = obj.optString("androidId");
            buildId = obj.optString("buildId");
            authGuideRomAdaptedStatus = obj.optString("authGuideRomAdaptedStatus");
            svnRelativeUrl = obj.optString("svnRelativeUrl");
            svnRevision = obj.optString("svnRevision");
            buildTaskId = obj.optString("buildTaskId");
            apkName = obj.optString("apkName");
            return true;
        }
        return false;
    }
}
