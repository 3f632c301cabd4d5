/*
 * Routes Android-style log calls through java.util.logging rather than android.util.Log: debug,
 * warning and error pass fixed Log priorities into log, which maps each one with toJulLevel and
 * writes it through one shared Logger.
 */
package beltaza;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AppLogger {

    private static final Logger logger = Logger.getLogger(AppLogger.class.getName());

    private AppLogger() {
    }

    public static int debug(String tag, String msg) {
        return log(Log.DEBUG, tag, msg);
    }

    public static int warning(String tag, String msg) {
        return log(Log.WARN, tag, msg);
    }

    public static int error(String tag, String msg) {
        return log(Log.ERROR, tag, msg);
    }

    /**
     * The tag is passed as the source class name, with no source method; the return value is
     * always 1, whatever was written.
     */
    public static int log(int priority, String tag, String msg) {
        logger.logp(toJulLevel(priority), tag, null, msg);
        return 1;
    }

    /**
     * VERBOSE and ASSERT both map to ALL, and any priority not listed falls back to WARNING.
     */
    private static java.util.logging.Level toJulLevel(int level) {
        switch (level) {
            case Log.WARN:
                return Level.WARNING;
            case Log.ERROR:
                return Level.SEVERE;
            case Log.INFO:
                return Level.INFO;
            case Log.VERBOSE:
                return Level.ALL;
            case Log.ASSERT:
                return Level.ALL;
            case Log.DEBUG:
                return Level.FINEST;
            default:
                return Level.WARNING;
        }
    }
}
