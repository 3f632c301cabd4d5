package com.ak.base;

import android.util.Log;

/**
 * The SDK's logcat output, under the tag "FirmSdk".
 */
public final class LogUtil {
    private static final String TAG = "FirmSdk";

    public static void logThrowable(Throwable e) {
        Log.w(TAG, e);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Output of the request and download code.
     */
    public static final class Logger2 {
        public static void debug(String message) {
            Log.d(TAG, String.valueOf(message));
        }

        public static void warn(String message) {
            Log.w(TAG, String.valueOf(message));
        }

        public static void error(Throwable e) {
            Log.e(TAG, "", e);
        }

        public static void warnThrowable(Throwable e) {
            Log.w(TAG, e);
        }

        public static void log(String message) {
            Log.i(TAG, String.valueOf(message));
        }

        public static void log(Throwable e) {
            Log.i(TAG, "", e);
        }
    }

    /**
     * Gives FirmLog the host's tag.
     */
    public interface SdkTagProvider {
        String getTag();
    }
}
