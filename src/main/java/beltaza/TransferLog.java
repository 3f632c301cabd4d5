/*
 * Sends every static logging call to one shared delegate, so a logger and level set once through
 * setLogger apply to all callers. Each level has a short method that calls the delegate and a
 * prefixed alias that calls the short one, with arguments passed on unchanged.
 */
package beltaza;

/**
 * Static facade over one shared LogDelegate. Each log* method is an alias of the short name.
 */
public class TransferLog {
    /**
     * Built at class initialisation, so a delegate exists before any setLogger call; setLogger
     * reconfigures this same instance instead of replacing it.
     */
    private static LogDelegate delegate = new LogDelegate();

    /**
     * Only setLogger is synchronized; logging calls reach the delegate without locking here.
     */
    public synchronized static void setLogger(Logger2 logWriter, int level) {
        delegate.setLogger(logWriter, level);
    }

    public static void info(String logName, String message) {
        delegate.info(logName, message);
    }

    public static void logInfo(String logName, String message) {
        info(logName, message);
    }

    /**
     * Despite having no level in its name, log writes at info level, exactly like logInfo.
     */
    public static void log(String logName, String message) {
        info(logName, message);
    }

    public static void exception(String logName, String message, Throwable t) {
        delegate.exception(logName, message, t);
    }

    public static void logException(String logName, String message, Throwable t) {
        exception(logName, message, t);
    }

    public static void debug(String logName, String message) {
        delegate.debug(logName, message);
    }

    public static void logDebug(String logName, String message) {
        debug(logName, message);
    }

    public static void warn(String logName, String message) {
        delegate.warn(logName, message);
    }

    public static void logWarn(String logName, String message) {
        warn(logName, message);
    }

    public static void error(String logName, String message) {
        delegate.error(logName, message);
    }

    public static void logError(String logName, String message) {
        error(logName, message);
    }

}
