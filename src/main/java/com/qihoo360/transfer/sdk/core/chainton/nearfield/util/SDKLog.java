package com.qihoo360.transfer.sdk.core.chainton.nearfield.util;

import android.util.Log;

/**
 * SDK层日志，使用 LogUtil 的标签和前缀输出
 */
public final class SDKLog {

    public static void verbose(String msg) {
        Log.v(LogUtil.logTag, LogUtil.logPrefix + msg);
    }

    public static void debug(String msg) {
        Log.d(LogUtil.logTag, LogUtil.logPrefix + msg);
    }

    public static void info(String msg) {
        Log.i(LogUtil.logTag, LogUtil.logPrefix + msg);
    }

    public static void log(String msg) {
        Log.w(LogUtil.logTag, LogUtil.logPrefix + msg);
    }

    public static void error(String msg) {
        Log.e(LogUtil.logTag, LogUtil.logPrefix + msg);
    }
}
