package beltaza;

/**
 * One row of the received-apps list: an app that came over (installed or waiting), or one the
 * new phone downloads, with its download progress and a newer version the store offers.
 */
public class DownloadEvent {
    public String packageName;
    public String versionCode;
    public String appName;
    public String icon;
    public String iconUrl;
    public String sizeText;
    public String buttonText;
    public int buttonStyle;
    public boolean checked;
    public boolean selectable;

    public boolean isDownloadItem;
    public String downloadKey;
    public int state;
    public String downloadTitle;
    public String downloadSubtitle;
    public String downloadInfo;
    public long downloadedBytes;
    public long totalBytes;

    public boolean hasUpdate;
    public String updateUrl;
    public long updateSize;
    public String updateVersionCode;
    public String updateVersionName;
    public String updateMd5;
    public String updateIconUrl;
}
