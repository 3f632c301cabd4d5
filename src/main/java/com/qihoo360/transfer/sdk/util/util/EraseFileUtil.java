/*
 * Wraps a native library named "erase" that wipes files under a path, reports bytes processed and
 * counts files. It also turns byte counts into a 0–100 percentage against a total set through
 * setTotalBytes. The library is loaded once in the static initializer; if loading fails,
 * libraryLoaded becomes false. After that, calls to the native methods throw UnsatisfiedLinkError,
 * which only getFileCount catches.
 */
package com.qihoo360.transfer.sdk.util.util;

import beltaza.DebugFlags;
import beltaza.TransferLog;
import beltaza.TransferSettings;

public class EraseFileUtil {

    public static boolean libraryLoaded = true;
    private static long totalBytes = 0;

    static {
        try {
            TransferLog.logInfo("LoadingLib", "[loadStart]>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            System.loadLibrary("erase");
        } catch (Throwable e) {
            libraryLoaded = false;
            TransferLog.logInfo("LoadingLib", "[loadError]>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
        }
    }

    private static native int eraseAllFile(String path, long endtime);
    private static native int stopEraseFile();
    private static native long getEraseFileProcessByte();
    private static native long getFileCountByPath(String path);

    public static void setTotalBytes(long totalBytes) {
        EraseFileUtil.totalBytes = totalBytes;
    }

    public static int startErase(String path) {
        if (DebugFlags.DEBUG) {
            TransferLog.logError("EraseFileUtil", "eraseAllFile start");
        }
        // The erase end time comes from TransferSettings. The native result is not passed on, so
        // callers get 0 in every case.
        eraseAllFile(path, TransferSettings.getInstance().eraseEndTime);
        return 0;
    }

    public static int stopErase() {
        return stopEraseFile();
    }

    public static long getProcessedBytes(long previous) {
        return ((previous + getEraseFileProcessByte()));
    }

    public static int getEraseProgress(long previous) {
        // previous 200 plus 300 processed against totalBytes 1000 gives 50. With totalBytes 0, the
        // double division gives Infinity, which is clamped to 100, or NaN for 0/0, which casts to
        // 0.
        int process = (int) ((previous + getEraseFileProcessByte()) / (double) totalBytes * 100);
        if (process <= 0) {
            process = 0;
        }
        return process < 100 ? process : 100;
    }

    public static int computeProgress(long eraseFileProcessBytes, long previous) {
        // Same formula as getEraseProgress, but with a byte count the caller already has, so no
        // native call is made.
        int process = (int) ((previous + eraseFileProcessBytes) / (double) totalBytes * 100);
        if (process <= 0) {
            process = 0;
        }
        return process < 100 ? process : 100;
    }

    public static long getFileCount(String path) {
        long fileCount = 0;
        try {
            // Any Throwable, including one from a library that failed to load, yields 0.
            fileCount = getFileCountByPath(path);
        } catch (Throwable e) {
            fileCount = 0;
        }
        return fileCount;
    }
}
