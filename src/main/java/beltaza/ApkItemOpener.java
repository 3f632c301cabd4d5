/*
 * Turns a click on an app item into one action: open or install what is already there, start or
 * restart a download, or do nothing. The constructor captures the item's resource info, its stat
 * map string and a stat supplier. handleClick filters on package name, permission, local presence
 * and item type, then calls openApp. openApp looks up the download task by download id and
 * branches on its status. Each download it starts carries a DownloadParams bundle whose
 * autoDownload is -1 when needAuto is true and 0 otherwise, and launches are logged through
 * reportOpenType.
 */
package beltaza;

import android.text.TextUtils;

import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;
import com.qihoo.product.ApkResInfo;
import com.qihoo.product.BaseResInfo;
import com.qihoo.product.PMPItem;
import com.qihoo.product.SearchApkResInfo;

public class ApkItemOpener {

    private BaseResInfo mResInfo;
    private String mPageName;
    private String mStatMapString;
    private StatSupplier mStatSuffixProvider;
    /**
     * Besides setting autoDownload in every bundle built here, this gates installs: when false, a
     * finished package found on disk is left uninstalled.
     */
    private boolean needAuto = true;

    public void setNeedAuto(boolean z) {
        this.needAuto = z;
    }

    /**
     * item must be non-null; its resource info may be null, and handleClick then does nothing.
     */
    public ApkItemOpener(String pageName, TemplateItemApk item) {
        mPageName = pageName;
        mResInfo = item.getResInfo();
        mStatMapString = item.toStatMapString();
        // The supplier always yields "&pos=0"; appendStatParams uses it whenever it is given an
        // empty stat string.
        mStatSuffixProvider = new StatSupplier() {
            @Override
            public String buildStatParams() {
                StringBuilder sb = new StringBuilder();
                sb.append("&pos=").append(0);
                return sb.toString();
            }
        };

    }

    public void handleClick(int flag, boolean bAutoInstall) {
        // Without resource info or a non-empty packageName nothing happens, because it is the package name
        // every check below uses.
        if (mResInfo != null && !TextUtils.isEmpty(mResInfo.packageName)) {

            String packageName = mResInfo.packageName;

            // First branch: an ApkResInfo whose package is allowed. If the local app exists for
            // the item's versionCode it opens with flag 2; otherwise openApp runs only when the
            // state check returns false.
            if ((mResInfo instanceof ApkResInfo)
                    && AppPackageManager.getInstance().isPackageAllowed(packageName)) {
                AppPackageManager appPackageManager = AppPackageManager.getInstance();

                if (appPackageManager.hasLocalApp(packageName, ((ApkResInfo) mResInfo).versionCode)) {
                    openApp(2, true);
                } else {
                    // For this app's own package, checkAppStateWithFlag returns isPackageAllowed,
                    // which is already true here, so that package never reaches openApp on this
                    // path.
                    if (!checkAppStateWithFlag(packageName, ((ApkResInfo) mResInfo).versionCode, false)) {
                        openApp(1, false);
                    }
                }
            } else if (!(mResInfo instanceof ApkResInfo)
                    || TextUtils.isEmpty(((ApkResInfo) mResInfo).streamAppUrl)) {
                // Reached for items that are not ApkResInfo, or for ApkResInfo with an empty streamAppUrl.
                if ((mResInfo instanceof ApkResInfo)
                        && ((ApkResInfo) mResInfo).launchType.equals("2")) {
                    // launchType 为 "2" 时不处理

                } else {
                    // Only a search item that meets all four conditions is skipped; every other
                    // item on this branch goes to the normal download path.
                    if (mResInfo instanceof SearchApkResInfo
                            && ((SearchApkResInfo) mResInfo).openMode == 3
                            && !AppPackageManager.getInstance().isPackageAllowed(mResInfo.packageName)
                            && MicroAppHelper.isMicroAppEnabled()
                            ) {
                        // 满足以上条件的搜索结果项不在此处理
                    } else {
                        // 常态下载+安装逻辑
                        openApp(1, false);
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the download task keyed by getDownloadId(). With no task, a download starts. Statuses 192
     * and 191 are left alone. Status 200 opens, installs or downloads again. Any other status
     * restarts the download.
     */
    public void openApp(int flag, boolean bAutoInstal) {
        // A null task means nothing was ever queued under this download id.
        String downloadAppId = mResInfo.getDownloadId();
        DownloadTask task = DownloadManager.getInstance().getDownloadById(downloadAppId);

        if (task == null) {
            // 没有下载任务
            if (mResInfo instanceof ApkResInfo) {
                // The download is deferred: it starts only if AppResHandler invokes the callback,
                // and then reportOpen builds the parameters.
                new AppResHandler().handleAppClick(AppContext.getContext(), mResInfo, new AppResHandler.Callback() {
                    @Override
                    public void execute() {
                        reportOpen(flag, bAutoInstal);
                    }
                });
                return;
            } else {
                // Unlike reportOpen, this bundle carries no template stat and no priority. Its
                // downloadStat becomes "&pos=0" plus the previous-page parameters.
                DownloadParams mMoyuDownloadParams = new DownloadParams();
                mMoyuDownloadParams.downloadStat = appendStatParams("");
                mMoyuDownloadParams.recordPageInfo(mPageName, StatHelper.getStatChannel(), 0, "", "");
                mMoyuDownloadParams.checkAfterDown = 1;
                mMoyuDownloadParams.autoDownload = this.needAuto ? -1 : 0;

                AdReporter.reportPmpEvent(mResInfo, PMPItem.CLICK);
                DownloadManager.getInstance().startDownload(mResInfo, mMoyuDownloadParams.toBundle());
                return;
            }
        } else if (task.status == 192
                || task.status == 191
                ) {
            // 状态 192、191 时不处理
        } else {
            DownloadParams mMoyuDownloadParams = new DownloadParams();
            // Only autoDownload is set on this bundle, so restarts below carry no stat or page
            // info.
            mMoyuDownloadParams.autoDownload = this.needAuto ? -1 : 0;

            if (task.status == 200) {
                // A finished non-APK task that cannot be installed is launched directly, and open
                // type 2 is reported, so an open event is logged.
                if (!(mResInfo instanceof ApkResInfo)
                        && !DownloadTask.isInstallable(task)) {
                    DownloadLauncher.launchTask(AppContext.getContext(), task, mStatMapString);
                    reportOpenType(task.downloadType, 2);
                } else if (FileUtil.exists(task.savePath)) {
                    // 本地已有安装包
                    if (needAuto) {
                        InstallManager.getInstance().startInstallById(task.packageName);
                        reportOpenType(task.downloadType, 1);
                    }
                } else {
                    // flg marks a finished task as handled; if it stays false the package is
                    // downloaded again from scratch.
                    boolean flg = false;
                    if (DownloadTask.isInstallable(task)) {
                        if (task.isApkData()) {
                            // 分包数据：按对应的主包处理
                            int pos = task.packageName.indexOf(".apkdata");
                            if (pos > 0) {
                                String parentPkgName = task.packageName.substring(0, pos);
                                DownloadTask parentTask = DownloadManager.getInstance().getDownloadById(parentPkgName);
                                if (parentTask != null) {
                                    // When the check returns true no install starts, yet flg is
                                    // still set, so no re-download happens either.
                                    boolean isLowVer = checkAppState(parentTask.packageName, parentTask.versionCode);
                                    if (!isLowVer && needAuto) {
                                        InstallManager.getInstance().startInstallById(parentTask.packageName);
                                        reportOpenType(task.downloadType, 1);
                                    }
                                    flg = true;
                                }
                            }
                        } else {
                            // Install status 1 or 3 counts as handled; any other status falls
                            // through to the re-download.
                            flg = task.getInstallStatus() == 1 || task.getInstallStatus() == 3;
                        }
                    }

                    if (!flg) {
                        // 重新下载
                        mMoyuDownloadParams.onlySilentInstall = 0;
                        mMoyuDownloadParams.reDownload = true;
                        AdReporter.reportPmpEvent(mResInfo, PMPItem.CLICK);
                        DownloadManager.getInstance().startDownload(mResInfo, mMoyuDownloadParams.toBundle());
                    }
                }
            } else {
                if (MediaPaths.isErrorCode(task.status)) {
                    AdReporter.reportPmpEvent(mResInfo, PMPItem.CLICK);
                    DownloadManager.getInstance().startDownload(mResInfo, mMoyuDownloadParams.toBundle());
                } else {
                    AdReporter.reportPmpEvent(mResInfo, PMPItem.CLICK);
                    DownloadManager.getInstance().startDownload(mResInfo, mMoyuDownloadParams.toBundle());
                }
            }

        }
    }

    /**
     * Called only from the AppResHandler callback in the ApkResInfo path, which keeps the
     * ApkResInfo cast below valid. Priority is 1 only for flag 2, which handleClick passes when
     * the app is already present locally.
     */
    private void reportOpen(int flag, boolean bAutoInstall) {

        DownloadParams mMoyuDownloadParams = new DownloadParams();
        mMoyuDownloadParams.downloadStat = appendStatParams("");
        mMoyuDownloadParams.recordPageInfo(mPageName, StatHelper.getStatChannel(), 0, "", "");
        mMoyuDownloadParams.checkAfterDown = 1;
        mMoyuDownloadParams.priority = flag == 2 ? 1 : 0;
        AdReporter.reportPmpEvent(mResInfo, PMPItem.CLICK);
        mMoyuDownloadParams.setTemplateStat(mStatMapString);
        mMoyuDownloadParams.autoDownload = this.needAuto ? -1 : 0;

        DownloadManager.getInstance().startDownload(mResInfo, mMoyuDownloadParams.toBundle());

        // The djItem record is written after the download request, with the current time and the
        // value 2.
        DjItemReporter.saveOrUpdate(((ApkResInfo) mResInfo).djItem, System.currentTimeMillis(),
                2);
    }

    private boolean checkAppState(String pkgname, String verName) {
        return checkAppStateWithFlag(pkgname, verName, false);
    }

    /**
     * The comparison with this app's own package ignores case. For that package only the allow
     * check counts and the version is not consulted.
     */
    private boolean checkAppStateWithFlag(String pkgname, String verName, boolean lowerVer) {
        if (pkgname.equalsIgnoreCase(AppContext.getContext().getPackageName())) {
            return AppPackageManager.getInstance().isPackageAllowed(pkgname);
        } else {
            return AppPackageManager.getInstance().isPackageVersionAtLeast(pkgname, verName, lowerVer);
        }
    }

    private void reportOpenType(int resTypeSoft, int flag) {
        // Flag 1 (install) is not reported. Other flags report "deeplk" when deepLink is set and
        // "bt_clk" otherwise.
        if (flag != 1) {

            // This map is modified in place, so the open_type key stays on the resource's
            // extraStatMap for any later event that uses it.
            String open_type = "bt_clk";
            if (!TextUtils.isEmpty(mResInfo.deepLink)) {
                open_type = "deeplk";
            }

            // When the extraStatMap exists, open_type is added to it and the map is logged as is.
            // Otherwise a basic event is built from softId, packageName and the mapped res type.
            if (mResInfo.extraStatMap != null) {
                mResInfo.extraStatMap.put("open_type", open_type);
                StatHelper.logEventMap("__DC_OPEN__", mResInfo.extraStatMap);
                if (DebugLog.isEnabled()) {
                    DebugLog.log("open_trace", "open = " + mResInfo.extraStatMap.toString());
                }
            }else {
                // resTypeSoft is the task's downloadType, mapped together with the resource info
                // into the reported type.
                StatHelper.reportBasicEvent(mResInfo.softId, mResInfo.packageName,
                        String.valueOf(StatHelper.mapResType(mResInfo, resTypeSoft)),
                        mPageName, StatHelper.getStatChannel(), String.valueOf(0), "", "", open_type);
            }
        }
    }

    /**
     * 追加业务统计参数
     */
    private String appendStatParams(String downloadStat) {
        // An empty input is replaced by the supplier output. For example, "" becomes "&pos=0" and
        // then gets the previous-page parameters. The suffix is added only to a non-empty result
        // that does not already contain "prepage"; with a null supplier an empty input comes back
        // unchanged.
        if (TextUtils.isEmpty(downloadStat)
                && mStatSuffixProvider != null) {
            downloadStat = mStatSuffixProvider.buildStatParams();
        }

        if (!TextUtils.isEmpty(downloadStat)
                && !downloadStat.contains("prepage")) {
            downloadStat += UrlBuilder.buildPrevPageParams(StatHelper.getStatChannel(), mPageName);
        }

        return downloadStat;
    }

}
