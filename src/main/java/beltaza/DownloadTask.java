/*
 * Mutable snapshot of one download's state, filled from a Bundle by fromBundle. It also gives
 * helpers that classify the task by its id suffix and by whether it has the data needed to
 * install. It holds a thread-safe extras map. Changing the pause-by-user flag through its setter
 * also reports the change.
 */
package beltaza;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTask {
    public int downloadType;

    public String downloadId;

    public String packageName;

    public String versionCode;

    public String version;

    public String fileUrl;

    public String imageUrl;

    public String from;

    public String resName;

    /**
     * From the app this downloads (ApkResInfo): where it was recommended and its report data.
     */
    public String sourceTag;

    public String reportInfo;

    /**
     * Set by AppInstallTracker while it waits for the install to finish.
     */
    public long installStartTime;

    public long expireTime;

    public long size;

    public long curSize;

    public long lastCurSize;

    public String savePath;

    public int status;

    public int errorCode;

    public double speed;

    public String speedText;

    public long lastTime;

    public boolean isWelfare = false;

    public boolean isStreamApp;

    public boolean isCocosGame;

    public String customBtnText;
    /**
     * Stays -1 unless the bundle supplies a value; fromBundle also falls back to -1.
     */
    public int notVisible = -1;
    public int isShownInDownloadList = -1;

    public String fileMd5;

    /**
     * The install state the host reports with the task (KEY_INSTALL_STATUS).
     */
    public int installStatus;

    public int processBeforeInstall;

    public boolean isUnzipSuccess;

    /**
     * A ConcurrentHashMap, so null keys and null values are rejected.
     */
    public final Map<String, Object> extras = new ConcurrentHashMap<String, Object>();

    /**
     * Package-private, so other classes change it only through setPauseByUser, which also reports
     * the change; fromBundle sets it without reporting.
     */
    int pauseByUser;
    public boolean pending = false;

    /**
     * Returns false only for a null bundle. Missing keys give 0, null or false, except the two
     * visibility fields, which give -1. Fields the bundle does not carry (sourceTag, reportInfo,
     * installStartTime, expireTime, lastCurSize, lastTime, extras, pending) keep their values.
     */
    public boolean fromBundle(Bundle params) {
        if (params == null)
            return false;

        downloadType = params.getInt("KEY_DOWNLOAD_TYPE", 0);
        downloadId = params.getString("KEY_DOWNLOAD_ID");
        packageName = params.getString("KEY_DOWNLOAD_PACKAGENAME");
        versionCode = params.getString("KEY_DOWNLOAD_VERSIONCODE");
        version = params.getString("KEY_DOWNLOAD_VERSION");
        fileMd5 = params.getString("KEY_DOWNLOAD_FILEMD5");
        fileUrl = params.getString("KEY_DOWNLOAD_FILEURL");
        imageUrl = params.getString("KEY_DOWNLOAD_IMAGEURL");
        size = params.getLong("KEY_DOWNLOAD_SIZE");
        curSize = params.getLong("KEY_CUR_SIZE");
        status = params.getInt("KEY_STATUS");
        errorCode = params.getInt("KEY_ERROR_CODE");
        savePath = params.getString("KEY_SAVE_PATH");
        pauseByUser = params.getInt("KEY_PAUSE_BY_USER");
        speed = params.getDouble("KEY_DOWNLOAD_SPEED");
        speedText = params.getString("KEY_SPEED_TEXT");
        isWelfare = params.getBoolean("KEY_IS_WELFARE");
        isStreamApp = params.getBoolean("KEY_IS_STREAM_APP");
        isCocosGame = params.getBoolean("KEY_IS_COCOS_GAME");
        customBtnText = params.getString("KEY_CUSTOM_BTN_TEXT");
        processBeforeInstall = params.getInt("KEY_PROCESS_BEFORE_INSTALL");
        isUnzipSuccess = params.getBoolean("KEY_IS_UNZIP_SUCCESS");
        installStatus = params.getInt("KEY_INSTALL_STATUS");

        notVisible = params.getInt("KEY_NOT_VISIBLE", -1);
        isShownInDownloadList = params.getInt("KEY_IS_SHOWIN_DOWNLOADLIST", -1);
        from  = params.getString("KEY_DOWNLOAD_FROM");
        resName  = params.getString("KEY_RES_NAME");

        return true;
    }

    public boolean isApkData() {
        // Case-sensitive suffix test: "x.apkdata" is true, "x.APKDATA" false.
        return !TextUtils.isEmpty(downloadId) && downloadId.endsWith(".apkdata");
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public int getProcessBeforeInstall() {
        return processBeforeInstall;
    }

    public boolean getUnzipSuccess() {
        return isUnzipSuccess;
    }

    public static boolean isInstallable(DownloadTask manager) {
        // Needs download type 8 together with a package name, a version code and a save path; a
        // null task gives false.
        return manager != null && manager.downloadType == 8
                && !TextUtils.isEmpty(manager.packageName)
                && !TextUtils.isEmpty(manager.versionCode)
                && !TextUtils.isEmpty(manager.savePath);
    }

    public int getPauseByUser() {
        return pauseByUser;
    }

    public void setPauseByUser(int pauseByUser) {
        this.pauseByUser = pauseByUser;

        // The report carries the new value, the download id and a refresh key naming the changed
        // field.
        Bundle bundle = new Bundle();
        bundle.putInt("REFRESH_KEY_GET_PAUSE_BY_USER", pauseByUser);
        bundle.putString("KEY_DOWNLOAD_ID", downloadId);
        bundle.putString("REFRESH_DOWNLOAD_ITEM_KEY", "REFRESH_KEY_PAUSE_BY_USER");
        StatisticsReporterHolder.reportFinish(bundle);
    }
}
