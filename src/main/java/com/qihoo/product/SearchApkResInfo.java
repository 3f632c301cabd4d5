package com.qihoo.product;

import android.os.Build;

/**
 * An app found by a search. openMode 3 opens it as a micro app when it is not installed.
 */
public class SearchApkResInfo extends ApkResInfo {
    public int openMode;
    public int minSdkVersion;

    /** The app needs a newer Android than this phone runs. */
    public boolean isLowOsVersion() {
        return Build.VERSION.SDK_INT < minSdkVersion;
    }
}
