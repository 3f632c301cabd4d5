/*
 * Static logger that writes Android error-level entries with a prefix built from a level label,
 * the process id and the current thread. Each entry point hands writeChunks a prefix, a message
 * and a Throwable. That is either a marker Throwable created on the spot or a real exception.
 * writeChunks splits long messages by bytes, and writeLog uses the Throwable's message to decide
 * whether a stack trace goes with the entry. The flags gate most helpers, and buildPrefix can
 * replace the stored tag with a sink's tag once, though the prefix itself always uses a fixed
 * label.
 */
package com.ak.firm.core;

import android.text.TextUtils;
import android.util.Log;

import com.ak.base.LogUtil.SdkTagProvider;

public final class FirmLog {

    /**
     * Checked by logMessage, logExecute and logThrowable; logInfo writes whether or not it is set.
     */
    public static boolean enabled = true;    // 控制M/O日志的输出
    /**
     * Checked only by logDev and logDevThrowable.
     */
    public static boolean debugEnabled = true;    // 控制DEV日志的输出
    private static String tag = "FIRMSDK";
    private static SdkTagProvider logSink = null;
    /**
     * Measured in bytes of the platform default encoding, not in characters.
     */
    private static final int MAX_CHUNK_LENGTH = 4000; // 单次输出的最大字节数

    /**
     * Message given to placeholder Throwables so writeLog can tell them from real exceptions and
     * log plain text without a trace.
     */
    private static final String THROWABLE_MARKER = "IlogThrowable";
    private static final String executeMessage = "execute!";


    private static void setLogEnabled(boolean enabled, boolean debug) {
        FirmLog.enabled = enabled;
        debugEnabled = debug;
    }

    private static void setLogSink(SdkTagProvider logProvider) {
        logSink = logProvider;
    }

    private static void logMessage(String message) {
        if (enabled) {
            writeChunks(buildPrefix("M"), message, new Throwable(THROWABLE_MARKER));
        }
    }

    private static void logExecute() {
        if (enabled) {
            writeChunks(buildPrefix("O"), executeMessage, new Throwable(THROWABLE_MARKER));
        }
    }

    /**
     * Prints the trace to standard error and also logs the exception with the text null as its
     * message, because writeChunks replaces a null message.
     */
    private static void logThrowable(Throwable throwable) {
        if (enabled) {
            throwable.printStackTrace();
            writeChunks(buildPrefix("O"), null, throwable);
        }
    }

    /**
     * The one public logging method, used by the request classes; neither flag affects it.
     */
    public static void logInfo(String message) {
        writeChunks(buildPrefix("O"), message, new Throwable(THROWABLE_MARKER));
    }

    private static void logDev(String message) {
        if (debugEnabled) {
            writeChunks(buildPrefix("DEV"), message, new Throwable(THROWABLE_MARKER));
        }
    }

    private static void logDevThrowable(Throwable throwable) {
        if (debugEnabled) {
            throwable.printStackTrace();
            writeChunks(buildPrefix("DEV"), null, throwable);
        }
    }

    /**
     * Produces text such as O_FIRMSDK_[1234]_[main:2] for level O, process 1234 and thread main
     * with id 2.
     */
    private static String buildPrefix(String level) {
        StringBuilder prefixSb = new StringBuilder();
        // The sink is asked only while the tag still holds its default, so a non-empty sink tag is
        // adopted once; an empty one leaves the default in place.
        if (tag.equals("FIRMSDK") && logSink != null) {
            final String firmTag = logSink.getTag();
            if (!TextUtils.isEmpty(firmTag)) {
                tag = firmTag;
            }
        }

        prefixSb.append(level).append("_FIRMSDK_")
                .append("[").append(android.os.Process.myPid()).append("]_").
                append("[").append(Thread.currentThread().getName()).
                append(":").append(Thread.currentThread().getId()).append("]");

        return prefixSb.toString();
    }

    private static String nullSafe(String s) {
        return s == null ? "null" : s;
    }

    /**
     * A message of up to 4000 bytes is written in one entry; a 9000-byte message is written as
     * chunks of 4000, 4000 and 1000 bytes, each with the same Throwable.
     */
    private static void writeChunks(String tag, String msg, Throwable throwable) {
        if (msg == null) {
            msg = "null";
        }
        byte[] msgBytes = msg.getBytes();
        int bytesLen = msgBytes.length;
        if (bytesLen <= MAX_CHUNK_LENGTH) {
            writeLog(tag, msg, throwable);
        } else {
            int offset = 0;
            while (offset < bytesLen) {
                int nextChunkLen = Math.min(bytesLen - offset, MAX_CHUNK_LENGTH);
                writeLog(tag, new String(msgBytes, offset, nextChunkLen), throwable);
                // The offset always moves by the full limit; only the last chunk is shortened by
                // the min above.
                offset += MAX_CHUNK_LENGTH;
            }
        }
    }

    /**
     * Returns -1 without writing anything when the Throwable has no message; otherwise it returns
     * Log.e's result and attaches the Throwable only when it is not the marker.
     */
    private static int writeLog(String tag, String msg, Throwable throwable) {
        if (TextUtils.isEmpty(throwable.getMessage())) {
            return -1;
        }
        return throwable.getMessage().equals(THROWABLE_MARKER) ? Log.e(tag, msg) : Log.e(tag, msg, throwable);
    }

    /**
     * Returns up to threshold frames of the current thread's stack as text, the word null for an
     * empty stack, and error if an exception is thrown.
     */
    private static String buildStackTrace(int threshold) {
        String ret = "error";
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            if (stackTraceElements != null && stackTraceElements.length != 0) {
                if (threshold > stackTraceElements.length) {
                    threshold = stackTraceElements.length;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("StackTraceLog:\n");
                for (int i = 0; i < threshold && i < stackTraceElements.length; ++i) {
                    StackTraceElement element = stackTraceElements[i];
                    String method = element.getMethodName();
                    String cls = element.getClassName();
                    int line = element.getLineNumber();
                    // Frames from the stack-reading methods themselves are skipped, and threshold
                    // grows by one for each, so they do not use up the frame budget.
                    if (!"getThreadStackTrace".equals(method) && !"getStackTrace".equals(method) && !"getStackTraceLog".equals(method)) {
                        // Stops at the first frame from android.app or android.os, so only frames
                        // above the framework entry point are kept.
                        if (cls.startsWith("android.app") || cls.startsWith("android.os")) {
                            break;
                        }
                        sb.append(cls).append(".").append(method).append("(SourceFile:").append(line).append(")\n");
                    } else {
                        ++threshold;
                    }
                }
                ret = sb.toString();
            } else {
                ret = "null";
            }
        } catch (Exception ignored) {
        }
        return ret;
    }
}
