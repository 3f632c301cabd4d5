/*
 * Holds the log tag and prefix strings as non-final statics, so callers can reassign them at
 * runtime.
 */
package com.qihoo360.transfer.sdk.core.chainton.nearfield.util;

public final class LogUtil {
    /**
     * log打印的tag日志标签
     */
    public static String logTag = "ShareService";
    /**
     * log打印的前缀
     */
    public static String logPrefix = "-- sharesdk-05 --";

}
