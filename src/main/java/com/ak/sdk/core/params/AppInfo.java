/*
 * Lazily caches the host app's package name, version code, version name and label, fetching each
 * one from the platform on first use.
 */
package com.ak.sdk.core.params;

import android.text.TextUtils;

import com.ak.base.AppContext;
import com.ak.install.PackageUtils;

public final class AppInfo {
    /**
     * The fields are volatile, so a value fetched on one thread is visible to others. Two threads
     * may still both fetch, which only repeats the lookup.
     */
    private static volatile String pkgName = "";
    private static volatile String appName = "";
    private static volatile int versionCode = -1;
    private static volatile String appVersion = "";

    public static String getPackageName() {
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = AppContext.getPackageName();
        }
        return pkgName;
    }

    public static int getVersionCode() {
        // -1 marks "not loaded". A negative result from PackageUtils makes this lookup run on
        // every call, and an empty string does the same for the text getters.
        if (versionCode < 0) {
            versionCode = PackageUtils.getVersionCode(AppContext.getPackageName());
        }
        return versionCode;
    }

    public static String getVersionName() {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = PackageUtils.getVersionName(AppContext.getPackageName());
        }
        return appVersion;
    }

    public static String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            appName = PackageUtils.getAppLabel(AppContext.getPackageName());
        }
        return appName;
    }
}
