/*
 * Turns a click on an item view into the right action for its resource: opening an installed app,
 * launching a stream app, mini game or micro app, or starting, pausing, installing or
 * re-downloading its download. onClick filters by view id and passes the click to handleClick,
 * which picks a branch from the resource type and the local install state. The download branches
 * meet in handleDownload2, which looks up an existing task by download id and switches on its
 * status. Tracking text comes from the StatSupplier made in the public constructor, is completed
 * by appendTrackingParams and is kept in pageParams. Subclasses can replace startDownloadTask, the
 * step that runs once AppResHandler accepts an app click.
 */
package beltaza;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.product.ApkResInfo;
import com.qihoo.product.BaseResInfo;
import com.qihoo.product.PMPItem;
import com.qihoo.product.SearchApkResInfo;
import com.qihoo.utils.AndroidUtilsCompat;

public class DownloadClickHandler implements View.OnClickListener {
    private final Context context;
    /**
     * Stat text handed to app launches and DownloadLauncher; set by subclasses or by
     * startTemplateDownload.
     */
    protected String statMap;
    /**
     * Turned into checkAfterDown (1 or 0) on each new-download path below.
     */
    protected boolean reportEnabled = true;
    /**
     * With 0, any clicked view reaches handleClick; otherwise only the view with this id does, and
     * other views go to externalClickListener.
     */
    private int buttonId;
    private String pageField;
    protected int position;
    private String fromPage;
    private String fromSource;
    private boolean matchVersion = false;
    /**
     * Passed to DjItemReporter each time a new app download is started.
     */
    public long startTime = 0;
    private View.OnClickListener externalClickListener;
    private StatSupplier statSupplier;
    protected final BaseResInfo resInfo;
    private String pageParams;
    /**
     * Reset to false when handleDownload2 starts and set true once a new download has been handed
     * to DownloadManager.
     */
    protected boolean handled = false;
    private String cardId;
    private boolean fromAppDrawer = false;
    /**
     * Turned into isHistoryVersion: 1 when set, -1 otherwise.
     */
    private boolean useAltStat;

    /**
     * Stores only the context, resource and supplier; the public constructor fills in pageField
     * and position afterwards.
     */
    private DownloadClickHandler(Context c, BaseResInfo resInfo, StatSupplier statSupplier) {
        context = c;
        this.resInfo = resInfo;
        this.statSupplier = statSupplier;
    }

    /**
     * Appends the shared stat query fields to params and returns the same builder. Soft id, push
     * id and notify text are added only when present. The device, product and channel fields need
     * a non-empty resInfo.reqId, and the x, y and page fields also need position >= 0.
     */
    private static StringBuilder appendCommonParams(StringBuilder params, StatParams statParams, final BaseResInfo resInfo, int position) {
        params.append("&re=").append(String.valueOf(StatHelper.getRealtimeStartType()))
                .append(UrlBuilder.buildPrevPageParams(statParams.sourceKey, statParams.pageKey))
                .append(UrlBuilder.buildLabelParams(statParams.extraA, statParams.extraB))
                .append(UrlBuilder.buildRidParam(statParams.extraC));
        if (!TextUtils.isEmpty(resInfo.softId)) {
            params.append("&si=").append(resInfo.softId);
        }
        if (StatHelper.getRealtimePushId() != 0) {
            params.append("&tid=").append(String.valueOf(StatHelper.getRealtimePushId()));
        }
        String notifyText = StatHelper.getRealtimeNotifyText();
        if (!TextUtils.isEmpty(notifyText)) {
            params.append("&notify=").append(notifyText);
        }
        params.append("&age=").append(ValueResolverHolder.resolveLabel(-1));
        params.append("&gender=").append(ValueResolverHolder.resolveCode(-1));

        // reqid is written whatever its value; only the fields below depend on it being non-empty.
        params.append("&reqid=").append(resInfo.reqId);

        if (!TextUtils.isEmpty(resInfo.reqId)) {
            params.append("&sdk_v=" + String.valueOf(DeviceInfoHolder.getIntInfo()));
            params.append("&prod=").append(AppContext.getContext().getPackageName());
            params.append("&vc=").append(DeviceInfo2.getClientVersionCode());
            params.append("&ch=").append(String.valueOf(DeviceInfo2.getChannelName(false)));
            params.append("&re=").append(StatHelper.getRealtimeStartType());
            Uri uri = Uri.parse(params.toString());
            // Example of the page field: position 7 gives (7-1)/6+1 = 2, position 1 gives 1, and
            // position 0 also gives 1 because -1/6 truncates to 0.
            if (uri != null && position >= 0) {
                // positions are grouped six to a page
                int page = (position - 1) / 6 + 1;
                // x and y come from extraStatMap only when both keys are present; otherwise x is 0
                // and y is the raw position.
                if (resInfo.extraStatMap != null && resInfo.extraStatMap.containsKey("x") && resInfo.extraStatMap.containsKey("y")) {
                    params.append("&x=").append(resInfo.extraStatMap.get("x"));
                    params.append("&y=").append(resInfo.extraStatMap.get("y"));
                } else {
                    params.append("&x=0");
                    params.append("&y=").append(position);
                }
                params.append("&page=").append(page);
            }
        }
        return params;
    }

    /**
     * The supplier captures pageField, position, label and resInfo, so it can be run later. Its
     * text starts with "&pos=" followed by the common fields. StatParams receives pageField as
     * pageKey and label as sourceKey, and appendCommonParams passes sourceKey first to
     * buildPrevPageParams.
     */
    public DownloadClickHandler(final Context c, final BaseResInfo resInfo, final String pageField, final int position, final String label) {
        this(c, resInfo, new StatSupplier() {
            @Override
            public String buildStatParams() {
                StringBuilder params = new StringBuilder();
                params.append("&pos=").append(position);
                appendCommonParams(params, new StatParams(pageField, label, "", "", ""), resInfo, position);

                return params.toString();
            }
        });
        this.pageField = pageField;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // With buttonId 0 the external listener is not called here, and every click goes to
        // handleClick. With a nonzero buttonId, the matching view goes to handleClick and other
        // views go to the listener with resInfo as their tag.
        if (externalClickListener != null) {
            v.setTag(resInfo);
            if (v.getId() != buttonId && buttonId != 0) {
                externalClickListener.onClick(v);
            }
        }
        if (v.getId() == buttonId || buttonId == 0) {
            handleClick(v);
        }
    }

    /**
     * For this app's own package it prepares a restart, kills its background processes and starts
     * its launch intent with FLAG_ACTIVITY_CLEAR_TOP. Other packages go to AppLauncher, with the
     * deep link as the activity name.
     */
    public static void openApp(String pkg, String activityName, String appVer, String statParam) {
        if (AppContext.getContext().getPackageName().equals(pkg)) {
            AndroidUtilsCompat.prepareRestart();
            ((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pkg);
            Intent mainIntent = AndroidUtilsCompat.getLaunchIntent(AppContext.getContext(), pkg);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppContext.getContext().startActivity(mainIntent);
        } else {
            AppLauncher.openApp(pkg, activityName, appVer, statParam);
        }
    }

    /**
     * The branches are tried in order and the first match wins: an allowed ApkResInfo package,
     * then a stream app URL, then a launchType of "2", then a SearchApkResInfo with openMode 3
     * whose package is not allowed, when micro apps are enabled. Everything else falls through to
     * a normal download of type 1.
     */
    public void handleClick(View v) {
        String pkg = resInfo.packageName;
        if (resInfo instanceof ApkResInfo && AppPackageManager.getInstance().isPackageAllowed(pkg)) {
            // A local copy for this version leads to handleDownload2 with type 2 and isSilent
            // true, and type 2 gives the new task priority 1 in startDownloadTask.
            if (AppPackageManager.getInstance().hasLocalApp(pkg, ((ApkResInfo) resInfo).versionCode)) {
                handleDownload2(resInfo, 2, v, true);
            } else {
                // If the app is installed at the wanted version (exactly, when matchVersion is
                // true), it is opened, CLICK then OPEN are reported, and an open event is logged;
                // otherwise the app is downloaded.
                if (checkAppVersion(pkg, ((ApkResInfo) resInfo).versionCode, matchVersion)) {
                    openApp(pkg, resInfo.deepLink, ((ApkResInfo) resInfo).versionCode, statMap);
                    AdReporter.reportPmpEvent(resInfo, PMPItem.CLICK);
                    AdReporter.reportPmpEvent(resInfo, PMPItem.OPEN);
                    reportOpenEvent(1, 2);
                } else {
                    handleDownload2(resInfo, 1, v, false);
                }
            }
        } else if (resInfo instanceof ApkResInfo && !TextUtils.isEmpty(((ApkResInfo) resInfo).streamAppUrl)) {
            StreamAppLauncher.launchStreamApp(context, ((ApkResInfo) resInfo).streamAppUrl, null);
        } else if (resInfo instanceof ApkResInfo && ((ApkResInfo) resInfo).launchType.equals("2")) {
            ApkResInfo apkInfo = (ApkResInfo) resInfo;
            StatHelper.logEventAction("microgame", apkInfo.gameId);
            GameLauncher.launchGame(context, apkInfo.gameId, apkInfo.gameExtra);
        } else if (resInfo instanceof SearchApkResInfo && ((SearchApkResInfo) resInfo).openMode == 3
                && !AppPackageManager.getInstance().isPackageAllowed(resInfo.packageName)
                && MicroAppHelper.isMicroAppEnabled()) {
            MicroAppHelper.launchMicroApp(context, (ApkResInfo) resInfo, "dk3");
            StatHelper.logEventAction("microapp", "dk3");
        } else {
            handleDownload2(resInfo, 1, v, false);
        }
    }

    /**
     * Empty params are first filled from the supplier. A previous-page fragment is added when
     * "prepage" is missing. The card id is added only when "prepage" is already there, "cardid" is
     * not and cardId is set, so each call appends at most one of the two.
     */
    private String appendTrackingParams(String params){
        if(TextUtils.isEmpty(params) && statSupplier != null){
            params = statSupplier.buildStatParams();
        }
        if(!TextUtils.isEmpty(params)){
            if(!params.contains("prepage")){
                params += UrlBuilder.buildPrevPageParams(StatHelper.getStatVersion(), pageField);
            }else if(!params.contains("cardid") && !TextUtils.isEmpty(cardId)){
                params += UrlBuilder.buildCardIdParam(cardId);
            }
        }
        return params;
    }

    /**
     * type becomes the task priority (2 maps to 1); handled starts false and turns true only when
     * a new download is actually started.
     */
    protected void handleDownload2(final BaseResInfo resInfo, final int type, final View v, final boolean isSilent) {
        handled = false;
        // A null task means no download exists yet for this resource's download id.
        DownloadTask task = DownloadManager.getInstance().getDownloadById(resInfo.getDownloadId());
        if (task == null) {
            // App resources go through AppResHandler, which calls startDownloadTask back, so
            // handled stays false until that callback runs.
            if(resInfo instanceof ApkResInfo){
                ApkResInfo apkResInfo = (ApkResInfo)resInfo;
                if(fromAppDrawer){
                    StatHelper.logEvent("app_drawer_download");
                }else if (apkResInfo.contentInfo != null && apkResInfo.contentInfo.contentType >= 0 && apkResInfo.contentInfo.contentType <= 4){
                    StatHelper.reportContentShow("content_show", "click_direct_download", apkResInfo);
                }
                if (resInfo instanceof SearchApkResInfo && ((SearchApkResInfo) resInfo).isLowOsVersion()) {
                    ToastUtils.showToastResId(AppContext.getContext(), ResourceIds.StringRes.low_app_os_toast);
                }
                AppResHandler arh = new AppResHandler();
                arh.handleAppClick(context, resInfo, new AppResHandler.Callback() {
                    @Override
                    public void execute() {
                        startDownloadTask(v, type, isSilent);
                    }
                });
            } else {
                // Other resources start at once, with no priority set.
                if(externalClickListener != null && v != null){
                    externalClickListener.onClick(v);
                }
                handled = true;
                // The completed text is stored back into pageParams, so later clicks start from it
                // and skip the supplier.
                pageParams = appendTrackingParams(pageParams);
                DownloadParams params = new DownloadParams();
                params.downloadStat = pageParams;
                params.recordPageInfo(pageField, StatHelper.getStatVersion(), position, fromPage, fromSource);
                params.isHistoryVersion = useAltStat ? 1 : -1;
                params.checkAfterDown = reportEnabled ? 1 : 0;
                AdReporter.reportPmpEvent(resInfo, PMPItem.CLICK);
                DownloadManager.getInstance().startDownload(resInfo, params.toBundle());
            }
        } else {
            // An existing task only needs isHistoryVersion in its params; the page and stat fields
            // are not sent again.
            if(externalClickListener != null && v != null){
                externalClickListener.onClick(v);
            }
            DebugLog.log("DownloadBtnClickHandler", "handleDownload() " + task.status + " "
                    + task.downloadType + " " + task.savePath + " " + task.downloadId);
            int state = task.status;
            DownloadParams params = new DownloadParams();
            params.isHistoryVersion = useAltStat ? 1 : -1;
            switch (state) {
                // Status 192 or 191 pauses the task; status 200 leads to launching or installing
                // the saved file; any other status starts the download again.
                case 192:
                case 191:
                    DownloadManager.getInstance().pauseDownload(task.downloadId, params.toBundle());
                    break;
                case 200:
                    // Non-app resources that are not installable are opened with DownloadLauncher;
                    // otherwise the saved file is installed if it still exists.
                    if (!(resInfo instanceof ApkResInfo) && !DownloadTask.isInstallable(task)) {
                        DownloadLauncher.launchTask(context, task, statMap);
                        reportOpenEvent(task.downloadType, 2);
                    } else {
                        if (FileUtil.isFileExists(task.savePath)) {
                            InstallManager.getInstance().startInstallById(task.downloadId);
                            reportOpenEvent(task.downloadType, 1);
                        }else{
                            // openPatchApp being true means the missing file is not downloaded
                            // again.
                            boolean openPatchApp = false;
                            if(DownloadTask.isInstallable(task)){
                                if(task.isApkData()){
                                    // a data package is keyed by its parent download key plus ".apkdata"
                                    int index = task.downloadId.indexOf(".apkdata");
                                    if(index > 0){
                                        String parentId = task.downloadId.substring(0, index);
                                        DownloadTask parentTask = DownloadManager.getInstance().getDownloadById(parentId);
                                        if(parentTask != null){
                                            openPatchApp = true;
                                            // Any installed version of the parent counts, because
                                            // checkAppInstalled passes matchVersion false;
                                            // otherwise the parent's own task is installed.
                                            if (checkAppInstalled(parentTask.packageName, parentTask.versionCode)) {
                                                AppLauncher.openApp(parentTask.packageName, resInfo.deepLink, parentTask.versionCode, statMap);
                                                AdReporter.reportPmpEvent(resInfo, PMPItem.CLICK);
                                                AdReporter.reportPmpEvent(resInfo, PMPItem.OPEN);
                                                reportOpenEvent(1, 2);
                                            } else {
                                                InstallManager.getInstance().startInstallById(parentTask.downloadId);
                                                reportOpenEvent(task.downloadType, 1);
                                            }
                                        }
                                    }
                                }else if(task.getInstallStatus() == 1 || task.getInstallStatus() == 3){
                                    // On a non-data task, install status 1 or 3 also stops the
                                    // re-download.
                                    openPatchApp = true;
                                }
                            }
                            // Otherwise the file is fetched again with reDownload true and
                            // onlySilentInstall 0.
                            if(!openPatchApp){
                                params.onlySilentInstall = 0;
                                params.reDownload = true;
                                AdReporter.reportPmpEvent(resInfo, PMPItem.CLICK);
                                DownloadManager.getInstance().startDownload(resInfo, params.toBundle());
                            }
                        }
                    }
                    break;
                default:
                    // Error code or not, every other status reports a click and calls
                    // startDownload with the same params.
                    if(MediaPaths.isErrorCode(state)){
                        AdReporter.reportPmpEvent(resInfo, PMPItem.CLICK);
                        DownloadManager.getInstance().startDownload(resInfo, params.toBundle());
                    }else{
                        AdReporter.reportPmpEvent(resInfo, PMPItem.CLICK);
                        DownloadManager.getInstance().startDownload(resInfo, params.toBundle());
                    }
                    break;
            }
        }
    }
    /**
     * Runs as the AppResHandler callback for ApkResInfo clicks, which is why the ApkResInfo cast
     * at the end holds on that path. It notifies the external listener, completes pageParams and
     * starts the download with priority 1 for type 2.
     */
    protected void startDownloadTask(View v,int type,boolean isSilent){
        if(externalClickListener != null && v != null){
            externalClickListener.onClick(v);
        }
        pageParams = appendTrackingParams(pageParams);
        DownloadParams params = new DownloadParams();
        params.downloadStat = pageParams;
        params.recordPageInfo(pageField, StatHelper.getStatVersion(), position, fromPage, fromSource);
        params.isHistoryVersion = useAltStat ? 1 : -1;
        params.checkAfterDown = reportEnabled ? 1 : 0;
        params.priority = (type == 2 ? 1 : 0);
        AdReporter.reportPmpEvent(resInfo, PMPItem.CLICK);
        DownloadManager.getInstance().startDownload(resInfo, params.toBundle());
        handled = true;
        // The download is started before DjItemReporter records startTime.
        DjItemReporter.saveOrUpdate(((ApkResInfo) resInfo).djItem, startTime, 2);

    }

    /**
     * Works like startDownloadTask, but first takes statMap from the template and also puts the
     * template's stat text into the download params.
     */
    protected void startTemplateDownload(View v,int type,TemplateBase temp){
        statMap = temp.toStatMapString();
        if(externalClickListener != null && v != null){
            externalClickListener.onClick(v);
        }
        pageParams = appendTrackingParams(pageParams);
        DownloadParams params = new DownloadParams();
        params.downloadStat = pageParams;
        params.recordPageInfo(pageField, StatHelper.getStatVersion(), position, fromPage, fromSource);
        params.isHistoryVersion = useAltStat ? 1 : -1;
        params.checkAfterDown = reportEnabled ? 1 : 0;
        params.priority = (type == 2 ? 1 : 0);
        AdReporter.reportPmpEvent(resInfo, PMPItem.CLICK);
        params.setTemplateStat(temp.toStatMapString());
        DownloadManager.getInstance().startDownload(resInfo, params.toBundle());
        handled = true;
        DjItemReporter.saveOrUpdate(((ApkResInfo) resInfo).djItem, startTime, 2);
    }

    /**
     * Any installed version counts here, since version matching is off.
     */
    protected boolean checkAppInstalled(String packageName, String packageVersion) {
        return checkAppVersion(packageName, packageVersion, false);
    }

    /**
     * For this app's own package, the answer comes from isPackageAllowed whatever the version; the
     * package names are compared without case.
     */
    protected boolean checkAppVersion(String packageName, String packageVersion, boolean matchVersion) {
        if (packageName.equalsIgnoreCase(AppContext.getContext().getPackageName())) {
            return AppPackageManager.getInstance().isPackageAllowed(packageName);
        } else {
            return AppPackageManager.getInstance().isPackageVersionAtLeast(packageName, packageVersion, matchVersion);
        }
    }

    /**
     * nameId 1, used on the install paths, reports nothing. Otherwise open_type is "deeplk" when a
     * deep link exists and "bt_clk" otherwise. When extraStatMap exists, open_type is written into
     * the resource's own map before logging, so it stays there; without that map, a basic event is
     * sent with operate mapped by mapResType.
     */
    protected void reportOpenEvent(int operate, int nameId) {
        if (nameId != 1) {
            String openType = "bt_clk";
            if (!TextUtils.isEmpty(resInfo.deepLink)) {
                openType = "deeplk";
            }
            if (resInfo.extraStatMap != null) {
                resInfo.extraStatMap.put("open_type",openType);
                StatHelper.logEventMap("__DC_OPEN__", resInfo.extraStatMap);
                if(DebugLog.isDebug()){
                    DebugLog.log("testuser", "open = " + resInfo.extraStatMap.toString());
                }
            } else {
                StatHelper.reportBasicEvent(resInfo.softId, resInfo.packageName, String.valueOf(StatHelper.mapResType(resInfo, operate)),
                        pageField, StatHelper.getStatVersion(), String.valueOf(position), fromPage, fromSource, openType);
            }
        }
    }

    /**
     * Immutable holder of the previous-page, label and rid inputs; its constructor takes pageKey
     * before sourceKey.
     */
    static class StatParams {
        public final String pageKey;
        public final String sourceKey;
        public final String extraA;
        public final String extraB;
        public final String extraC;

        public StatParams(String pageKey, String sourceKey, String extraA, String extraB, String extraC) {
            this.pageKey = pageKey;
            this.sourceKey = sourceKey;
            this.extraA = extraA;
            this.extraB = extraB;
            this.extraC = extraC;
        }
    }
}
