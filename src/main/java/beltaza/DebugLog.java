package beltaza;

import android.util.Log;

/**
 * Static debug logger for the recommendation and plug-in code. Nothing is written until init
 * turns it on; with writeFile set, each line also goes through TransferLog to the log file.
 */
public class DebugLog {
    private static boolean debug = false;
    private static boolean enabled = false;
    private static boolean writeFile = false;

    public static void init(boolean isDebug, boolean isEnabled, boolean isWriteFile) {
        debug = isDebug;
        enabled = isEnabled;
        writeFile = isWriteFile;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Debug output needs both switches.
     */
    public static boolean isDebugEnabled() {
        return debug && enabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
            if (writeFile) {
                TransferLog.debug(tag, msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        logError(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        if (isDebugEnabled()) {
            log(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
            if (writeFile) {
                TransferLog.info(tag, msg);
            }
        }
    }

    public static void logError(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.e(tag, msg, t);
            if (writeFile) {
                TransferLog.exception(tag, msg, t);
            }
        }
    }

    /**
     * In debug builds a failed condition stops the caller; otherwise it is only logged.
     */
    public static void assertTrue(boolean condition, String msg) {
        if (!condition) {
            if (debug) {
                throw new AssertionError(msg);
            }
            log("DebugLog", "assert failed: " + msg);
        }
    }
}
