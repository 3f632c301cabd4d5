package beltaza;

import android.util.Log;

/**
 * Writes log lines to one Logger2 sink. Levels: 0 debug, 1 info, 2 warn, 3 error; a line is
 * written when its level is at least the level given with the sink. Without a sink nothing is
 * written.
 */
public class LogDelegate {
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;

    private Logger2 logger;
    private int level = LEVEL_DEBUG;

    public void setLogger(Logger2 logger, int level) {
        this.logger = logger;
        this.level = level;
    }

    public void debug(String logName, String message) {
        write(LEVEL_DEBUG, "DEBUG", logName, message);
    }

    public void info(String logName, String message) {
        write(LEVEL_INFO, "INFO", logName, message);
    }

    public void warn(String logName, String message) {
        write(LEVEL_WARN, "WARN", logName, message);
    }

    public void error(String logName, String message) {
        write(LEVEL_ERROR, "ERROR", logName, message);
    }

    public void exception(String logName, String message, Throwable t) {
        write(LEVEL_ERROR, "ERROR", logName, message + "\n" + Log.getStackTraceString(t));
    }

    private void write(int lineLevel, String levelName, String logName, String message) {
        Logger2 sink = logger;
        if (sink == null || lineLevel < level) {
            return;
        }
        try {
            sink.log(logName, levelName, message);
        } catch (Exception e) {
            Log.w("LogDelegate", "log failed: " + e);
        }
    }
}
