package com.ak.base.storage;

import com.ak.base.AppContext;

import java.io.File;

/**
 * The app's storage folders. Each path ends with a separator; the external one is "" when there is
 * no external storage.
 */
public final class StoragePaths {

    public static String getExternalDirPath() {
        File dir = AppContext.getAppContext().getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath() + File.separator;
    }

    public static String getCacheDirPath() {
        return AppContext.getAppContext().getCacheDir().getAbsolutePath() + File.separator;
    }

    public static String getFilesDirPath() {
        return AppContext.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
    }
}
