/*
 * Reads the device ID and subscriber ID from TelephonyManager through the app context. Any
 * Throwable during a read gives null instead of propagating. Each read queries the service anew.
 */
package beltaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {
    /**
     * The lint suppression only silences the build-time permission warning. The runtime permission
     * check still applies, and its SecurityException lands in the catch below.
     */
    @SuppressLint("MissingPermission")
    public static String readDeviceId() {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getDeviceId();
        } catch (Throwable e) {
            if (DebugLog.isEnabled()) {
                DebugLog.logError("TelephonyManagerCompat", "getDeviceId", e);
            }
        }
        return result;
    }

    @SuppressLint("MissingPermission")
    public static String readSubscriberId() {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getSubscriberId();
        } catch (Throwable e) {
            if (DebugLog.isEnabled()) {
                DebugLog.logError("TelephonyManagerCompat", "getSubscriberId", e);
            }
        }
        return result;
    }
}
