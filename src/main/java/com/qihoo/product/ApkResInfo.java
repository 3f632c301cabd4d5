package com.qihoo.product;

import android.os.Parcel;

import java.io.Serializable;

/**
 * An app on the store: what the download button downloads, installs and opens.
 */
public class ApkResInfo extends BaseResInfo {
    public String appId;
    public String iconUrl;
    public String largeIconUrl;
    public String detailUrl;
    public String apkMd5;
    public String signatureMd5;
    public long size;
    public String versionCode;
    public String versionName;
    public String singleWord;
    public String launchType;        // "2": a micro game, started by gameId
    public int resType;
    public String streamAppUrl;
    public String sourceTag;         // "HuanjiV1_" + bind id for the apps this app recommends
    public int needOpen;
    public int needApkData;
    public int detailPageStyle;
    public boolean hbFlag;
    public String hbText;
    public int buttonType;           // 1, 2, 4: incompatible, see UncompatibleAppDialog
    public String incompatibleTip;
    public int relatedFlag;
    public String clickTracking;
    public String labelPrefix;
    public String labelSuffix;
    public String gameId;
    public String gameExtra;
    public String launchTarget;
    public String reportInfo;
    public ContentInfo contentInfo;
    /** Not carried through a Parcel: it belongs to the list it was shown in. */
    public DJItem djItem;

    /** What the item was shown with, for the content stats. */
    public static class ContentInfo implements Serializable {
        public int contentType = -1;
        public boolean hasStatShow;
        public String searchQuery;
    }

    public ApkResInfo() {
    }

    /**
     * As the template items key an app's download (TemplateItemApk.getDownloadId): package name
     * and version code.
     */
    @Override
    public String getDownloadId() {
        return packageName + versionCode;
    }

    protected ApkResInfo(Parcel in) {
        super(in);
        appId = in.readString();
        iconUrl = in.readString();
        largeIconUrl = in.readString();
        detailUrl = in.readString();
        apkMd5 = in.readString();
        signatureMd5 = in.readString();
        size = in.readLong();
        versionCode = in.readString();
        versionName = in.readString();
        singleWord = in.readString();
        launchType = in.readString();
        resType = in.readInt();
        streamAppUrl = in.readString();
        sourceTag = in.readString();
        needOpen = in.readInt();
        needApkData = in.readInt();
        detailPageStyle = in.readInt();
        hbFlag = in.readInt() == 1;
        hbText = in.readString();
        buttonType = in.readInt();
        incompatibleTip = in.readString();
        relatedFlag = in.readInt();
        clickTracking = in.readString();
        labelPrefix = in.readString();
        labelSuffix = in.readString();
        gameId = in.readString();
        gameExtra = in.readString();
        launchTarget = in.readString();
        reportInfo = in.readString();
        contentInfo = (ContentInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(appId);
        dest.writeString(iconUrl);
        dest.writeString(largeIconUrl);
        dest.writeString(detailUrl);
        dest.writeString(apkMd5);
        dest.writeString(signatureMd5);
        dest.writeLong(size);
        dest.writeString(versionCode);
        dest.writeString(versionName);
        dest.writeString(singleWord);
        dest.writeString(launchType);
        dest.writeInt(resType);
        dest.writeString(streamAppUrl);
        dest.writeString(sourceTag);
        dest.writeInt(needOpen);
        dest.writeInt(needApkData);
        dest.writeInt(detailPageStyle);
        dest.writeInt(hbFlag ? 1 : 0);
        dest.writeString(hbText);
        dest.writeInt(buttonType);
        dest.writeString(incompatibleTip);
        dest.writeInt(relatedFlag);
        dest.writeString(clickTracking);
        dest.writeString(labelPrefix);
        dest.writeString(labelSuffix);
        dest.writeString(gameId);
        dest.writeString(gameExtra);
        dest.writeString(launchTarget);
        dest.writeString(reportInfo);
        dest.writeSerializable(contentInfo);
    }

    public static final Creator<ApkResInfo> CREATOR = new Creator<ApkResInfo>() {
        public ApkResInfo createFromParcel(Parcel in) {
            return new ApkResInfo(in);
        }

        public ApkResInfo[] newArray(int size) {
            return new ApkResInfo[size];
        }
    };
}
