package com.qihoo.product;

import android.os.Build;
import android.os.Parcel;

/**
 * An app found by a search. openMode 3 opens it as a micro app when it is not installed.
 */
public class SearchApkResInfo extends ApkResInfo {
    public int openMode;
    public int minSdkVersion;

    public SearchApkResInfo() {
    }

    protected SearchApkResInfo(Parcel in) {
        super(in);
        openMode = in.readInt();
        minSdkVersion = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(openMode);
        dest.writeInt(minSdkVersion);
    }

    public static final Creator<SearchApkResInfo> CREATOR = new Creator<SearchApkResInfo>() {
        public SearchApkResInfo createFromParcel(Parcel in) {
            return new SearchApkResInfo(in);
        }

        public SearchApkResInfo[] newArray(int size) {
            return new SearchApkResInfo[size];
        }
    };

    /** The app needs a newer Android than this phone runs. */
    public boolean isLowOsVersion() {
        return Build.VERSION.SDK_INT < minSdkVersion;
    }
}
