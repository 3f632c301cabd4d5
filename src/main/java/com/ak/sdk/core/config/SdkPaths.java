/*
 * Builds directory paths for the SDK's core code, log cache and ad bean storage under the app's
 * files directory. Each path ends in a separator, so file names can be appended directly.
 */
package com.ak.sdk.core.config;

import android.text.TextUtils;

import com.ak.base.storage.StoragePaths;

import java.io.File;

public final class SdkPaths {
    public static final String FIRM_DIR = "firm" + File.separator;

    private static String getBaseDir() {
        String basePath = StoragePaths.getExternalDirPath();
        if (TextUtils.isEmpty(basePath)) {
            basePath = StoragePaths.getCacheDirPath();
        }
        return basePath + FIRM_DIR;
    }

    public static String getCoreDir() {
        String version = SdkInfo.getCoreVersion();
        // The core path gets a version subfolder unless compareVersions returns SDK_VERSION.
        // Stored "1.3" yields "1.4" and the plain core folder. Stored "1.4" yields "-1" and
        // ".../core/1.4/", and so does the "-2" result.
        String maxVer = VersionCompare.compareVersions(SdkInfo.SDK_VERSION, version);
        if (maxVer.equals(SdkInfo.SDK_VERSION)) {
            return StoragePaths.getFilesDirPath() + FIRM_DIR + "core" + File.separator;
        }
        return StoragePaths.getFilesDirPath() + FIRM_DIR + "core" + File.separator + version + File.separator;
    }

    public static String getLogCacheDir() {
        return StoragePaths.getFilesDirPath() + FIRM_DIR + "logcache" + File.separator;
    }

    public static String getAdBeanDir() {
        return StoragePaths.getFilesDirPath() + FIRM_DIR + "adbean" + File.separator;
    }
}
