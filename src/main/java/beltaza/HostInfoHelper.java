package beltaza;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * What the host tells about itself and its device, through ExtraBundleProviderHolder: the log
 * switches by key, and the device description as one JSON string.
 */
public class HostInfoHelper {
    private static DeviceInfo3 hostInfo;

    private static boolean getRealtimeSwitch(String key) {
        Bundle bundle = new Bundle();
        bundle.putString("GET_REALTIME_INFO_ITEM_KEY", key);
        Bundle result = ExtraBundleProviderHolder.getExtrasByKey(bundle);
        return result != null && result.getBoolean(key, false);
    }

    public static boolean isRealtimeLogDebug() {
        return getRealtimeSwitch("REALTIME_KEY_LOG_IS_DEBUG");
    }

    public static boolean isRealtimeLogEnabled() {
        return getRealtimeSwitch("REALTIME_KEY_LOG_CAN_LOG");
    }

    public static boolean isRealtimeLogWriteFile() {
        return getRealtimeSwitch("REALTIME_KEY_LOG_WRITE_FILE");
    }

    public static String getClientToken() {
        return getHostInfo().status;
    }

    /**
     * Parsed once; a missing or broken answer leaves every field empty.
     */
    static synchronized DeviceInfo3 getHostInfo() {
        if (hostInfo == null) {
            DeviceInfo3 info = new DeviceInfo3();
            JSONObject object = null;
            try {
                Bundle result = ExtraBundleProviderHolder.getExtras(new Bundle());
                if (result != null && result.getString("KEY_HOST_RESULT") != null) {
                    object = new JSONObject(result.getString("KEY_HOST_RESULT"));
                }
            } catch (Exception e) {
                DebugLog.logError("HostInfoHelper", "getHostInfo", e);
            }
            info.fromJson(object != null ? object : new JSONObject());
            hostInfo = info;
        }
        return hostInfo;
    }
}
