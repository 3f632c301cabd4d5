package com.qihoo.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * What a list item offers for download or opening: an app, or a banner that jumps somewhere.
 * Template items fill it (TemplateItemBase.getResInfo), and the click and download handlers read
 * it. It travels in Parcels and Bundles, e.g. to the compatibility dialog.
 */
public class BaseResInfo implements Parcelable {
    public String softId;            // item id on the store
    public String packageName;
    public String appName;
    public String downloadUrl;
    public String deepLink;
    public String marketId;
    public String reqId;
    public String preStatInfo;       // stat params of the page the item came from
    public PMPItem pmpInfo;
    public boolean hasPmp;
    public Map<String, String> extraStatMap;

    public BaseResInfo() {
    }

    protected BaseResInfo(Parcel in) {
        softId = in.readString();
        packageName = in.readString();
        appName = in.readString();
        downloadUrl = in.readString();
        deepLink = in.readString();
        marketId = in.readString();
        reqId = in.readString();
        preStatInfo = in.readString();
        pmpInfo = (PMPItem) in.readSerializable();
        hasPmp = in.readInt() == 1;
        if (in.readInt() == 1) {
            extraStatMap = new HashMap<String, String>();
            in.readMap(extraStatMap, getClass().getClassLoader());
        }
    }

    /**
     * Download tasks are keyed by package name, so a data package "pkg.apkdata" finds its parent
     * under "pkg".
     */
    public String getDownloadId() {
        return packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(softId);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(downloadUrl);
        dest.writeString(deepLink);
        dest.writeString(marketId);
        dest.writeString(reqId);
        dest.writeString(preStatInfo);
        dest.writeSerializable(pmpInfo);
        dest.writeInt(hasPmp ? 1 : 0);
        dest.writeInt(extraStatMap != null ? 1 : 0);
        if (extraStatMap != null) {
            dest.writeMap(extraStatMap);
        }
    }

    public static final Creator<BaseResInfo> CREATOR = new Creator<BaseResInfo>() {
        public BaseResInfo createFromParcel(Parcel in) {
            return new BaseResInfo(in);
        }

        public BaseResInfo[] newArray(int size) {
            return new BaseResInfo[size];
        }
    };
}
