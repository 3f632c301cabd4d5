/*
 * Lists installed packages through the package manager and turns each kept package into an
 * AppInfo2, filtered by whether it is a system app. getInstalledApps fetches packages with
 * services, signatures, metadata and permissions, and builds once per call the set of packages
 * that have boot or widget receivers. It then hands each kept package to buildAppInfo, which fills
 * labels, sizes, permission and signature strings, an optional Base64 icon, an app type and
 * boot-receiver state. The boot-completed receiver list is cached in a static field on first use
 * and shared by every later package and call.
 */
package beltaza;

import android.util.Base64;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo360.transfer.sdk.module.ui.view.EraseListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 应用信息读取器
 */
public class AppInfoReader {
    private static final String TAG = "AppInfoReader";
    /**
     * Filled on the first fillBootReceiverInfo call with GET_DISABLED_COMPONENTS, so disabled
     * receivers are included; nothing in this class resets it.
     */
    private static List<ResolveInfo> bootReceivers = null;
    private static AppInfoReader instance = null;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static AppInfoReader getInstance() {
        if (instance == null) {
            instance = new AppInfoReader();
        }
        return instance;
    }

    /**
     * 获取安装的应用
     *
     * @param context  上下文
     * @param appType  过滤类型：1 非系统应用，2 系统应用，4 非系统应用及置顶的系统应用
     * @param loadIcon 是否加载图标
     * @param isPcApk  是否加载应用名称
     * @return 应用列表
     */
    public ArrayList<AppInfo2> getInstalledApps(Context context, int appType,
                                                boolean loadIcon, boolean isPcApk) {
        // An empty list, never null, is returned when the package manager is unavailable or
        // reports no packages.
        ArrayList<AppInfo2> targetApps = new ArrayList<AppInfo2>();
        PackageManager packageManager = AppContext.getPackageManager();
        if (packageManager == null)
            return targetApps;

        List<PackageInfo> installedPackages = InstalledPackageFinder.getInstance().getInstalledPackages(packageManager,
                PackageManager.GET_SERVICES | PackageManager.GET_SIGNATURES
                        | PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
        if (installedPackages == null || installedPackages.size() < 1) {
            return targetApps;
        }

        // 有开机自启接收器或桌面小部件的应用包名
        HashSet<String> needBackupApps = getAutoRunOrWidgetPkgs(packageManager);
        // 需要置顶的系统应用包名（小写）
        List<String> pinnedApps = new ArrayList<String>();
        for (PackageInfo packageInfo : installedPackages) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Two fixed package names are always left out of the result.
            if (appInfo.packageName.equals("com.qihoo360.transfer")) {
                continue;
            }
            if(appInfo.packageName.equals("com.qihoo360.mobilesafe.apulldemo")) {
                continue;
            }
            // 0 for non-system, 1 for system, 2 for updated system apps, the same encoding stored
            // in AppInfo2.systemFlag.
            int systemFlag = 0;
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    systemFlag = 2;
                } else {
                    systemFlag = 1;
                }
            }

            // Filter type 4 keeps a system app only when its lower-cased name is in pinnedApps;
            // every other package under type 4 is filtered as type 1. Example: with appType 4, an
            // unpinned system app becomes filterType 1 and is skipped below, while a non-system
            // app also becomes type 1 and is kept.
            int filterType = appType;
            boolean isPinned = false;
            if (filterType == 4) {
                if (systemFlag > 0) {
                    for (String pinnedpkg : pinnedApps) {
                        if (appInfo.packageName.toLowerCase().equals(pinnedpkg)) {
                            isPinned = true;
                            break;
                        }
                    }
                    if (!isPinned) {
                        filterType = 1;
                    }
                } else {
                    filterType = 1;
                }
            }

            // 先过滤，本次是用系统应用or非系统应用
            if (!(isPinned && filterType == 4)) {
                if ((filterType == 2 && systemFlag == 0)
                        || (filterType == 1 && systemFlag != 0)) {
                    continue;
                }
            }

            AppInfo2 ai = buildAppInfo(packageManager, packageInfo, loadIcon, isPcApk, needBackupApps);
            // 获取sd卡的私有目录
            ArrayList<String> sdpaths = PathResolver.getSubDirs(ai.packageName);
            if (sdpaths != null && sdpaths.size() > 0) {
                ai.hasSdcardData = true;
                ai.sdcardDataPath = sdpaths.get(0);
                StorageManager2.addPendingPath(sdpaths.get(0));
            }

            // Pinned apps go to the front of the list; all others keep the order in which the
            // package manager returned them.
            if (isPinned) {
                targetApps.add(0, ai);
            } else {
                targetApps.add(ai);
            }

            AudioStats.increment(EraseListView.EraseItemCategory.App);
        }
        return targetApps;
    }

    /**
     * 构造AppInfo
     *
     * @param packageManager   包管理器
     * @param packageInfo      包信息
     * @param loadIcon         是否加载图标
     * @param isPc             是否加载应用名称
     * @param needBackupAppSet 有开机自启接收器或桌面小部件的应用包名
     * @return AppInfo
     */
    private static AppInfo2 buildAppInfo(PackageManager packageManager, PackageInfo packageInfo,
                                         boolean loadIcon, boolean isPc, HashSet<String> needBackupAppSet) {
        // Builds one AppInfo2 from a PackageInfo. Labels, file size and date, system flag,
        // permission and signature strings, an optional icon, enabled state, app type and
        // boot-receiver details are filled in that order.
        AppInfo2 appInfo = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        Bitmap icon = null;
        boolean ownsIcon = false;
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        appInfo = new AppInfo2();
        appInfo.packageName = packageInfo.packageName;
        appInfo.versionCode = packageInfo.versionCode;
        appInfo.versionName = packageInfo.versionName;
        appInfo.sourceDir = applicationInfo.sourceDir;
        appInfo.dataDir = applicationInfo.dataDir;
        appInfo.publicSourceDir = applicationInfo.publicSourceDir;
        // noServices is true only when the package declares no services and is also absent from
        // the boot or widget receiver set.
        boolean hasServices = packageInfo.services != null && packageInfo.services.length > 0;
        boolean hasService = hasServices || needBackupAppSet.contains(appInfo.packageName);
        appInfo.noServices = !hasService;

        // With isPc, the label comes from loadLabel. When that equals the package name, the launch
        // activity's label is tried, then AppLabelResolver, and a non-empty result replaces it.
        // Without isPc, the label is simply the package name.
        if (isPc) {
            appInfo.label = applicationInfo.loadLabel(packageManager).toString();
            if (TextUtils.equals(appInfo.label, appInfo.packageName)) {
                Intent intent = packageManager.getLaunchIntentForPackage(appInfo.packageName);
                if (intent != null) {
                    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
                    if (resolveInfo != null) {
                        appInfo.label = (String) resolveInfo.activityInfo.loadLabel(packageManager);
                    }
                }
            }

            if (TextUtils.equals(appInfo.label, appInfo.packageName)) {
                String name = AppLabelResolver.getInstance().getAppLabel(
                        PackageUtil.getPackageInfo(AppContext.getContext(),
                                appInfo.packageName, 0));
                if (!TextUtils.isEmpty(name)) {
                    appInfo.label = name;
                }
            }
        } else {
            appInfo.label = appInfo.packageName;
        }
        if (TextUtils.equals(appInfo.packageName, "com.baidu.search") &&
                (appInfo.versionName != null && appInfo.versionName.startsWith("1.4.0.1-942b"))) {
            appInfo.versionName = "1.4.0.1-942b";
        }
        if (TextUtils.equals(appInfo.packageName, "com.baidu.search") &&
                (appInfo.versionName != null && appInfo.versionName.startsWith("1.0.3.32-942c"))) {
            appInfo.versionName = "1.0.3.32-942c";
        }

        // Size and modification time come from the package file. An absolute path under /mnt or
        // /sdcard gives sdcardFlag 0, and any other path, such as one under /data/app, gives 1. If
        // anything throws, the fields keep their defaults.
        try {
            File file = new File(applicationInfo.sourceDir);
            appInfo.appSize = file.length();
            appInfo.lastModified = file.lastModified();
            String sdPath = file.getAbsolutePath();
            if (sdPath.startsWith("/mnt") || sdPath.startsWith("/sdcard")) {
                appInfo.sdcardFlag = 0;
            } else {
                appInfo.sdcardFlag = 1;
            }
        } catch (Exception e) {
        }

        int systemFlag = 0;
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                systemFlag = 2;
            } else {
                systemFlag = 1;
            }
        }

        appInfo.systemFlag = systemFlag;

        // Requested permissions are joined with a trailing ':' after each, e.g. "A:B:". When the
        // package requests none, permissions stays null.
        StringBuilder permeSb = new StringBuilder();
        if (packageInfo.requestedPermissions != null) {
            for (String p : packageInfo.requestedPermissions) {
                permeSb.append(p);
                permeSb.append(":");
            }
            appInfo.permissions = permeSb.toString();
        }

        StringBuilder signaturesSb = new StringBuilder();
        if (packageInfo.signatures != null) {
            for (Signature signature : packageInfo.signatures) {
                signaturesSb.append(CommonUtils.md5Hex(signature
                        .toByteArray()));
                signaturesSb.append(";");
            }
            appInfo.signatures = signaturesSb.toString();
        }

        // A BitmapDrawable's bitmap belongs to the drawable, so it is not recycled. Any other
        // drawable is rendered into a new bitmap that this method owns. Flag 0 is Base64.DEFAULT,
        // which wraps the encoded text into lines.
        if (loadIcon) {
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                Drawable drawable = applicationInfo.loadIcon(packageManager);
                if (drawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    icon = drawableToBitmap(drawable);
                    ownsIcon = true;
                }

                if ((icon != null) && !icon.isRecycled()) {
                    icon.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                    // 图标以base64字符串形式保存
                    appInfo.icon = new String(Base64.encode(byteArrayOutputStream.toByteArray(),
                            0));
                }
            } catch (Throwable e) {
                // Any Throwable, including a failed bitmap allocation, only leaves icon null, and
                // the rest of the AppInfo2 is still filled.
                e.printStackTrace();
            } finally {
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                    }
                }

                // Only the bitmap created by drawableToBitmap is recycled, after its PNG bytes
                // have been copied out.
                if (icon != null && ownsIcon) {
                    icon.recycle();
                }
            }
        }

        appInfo.enabled = packageInfo.applicationInfo.enabled;
        appInfo.appType = getAppType(packageManager, packageInfo);
        fillBootReceiverInfo(packageManager, appInfo);
        return appInfo;
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. Bitmap.createBitmap
     * throws for a width or height of 0 or less, which drawables without an intrinsic size report
     * as -1; buildAppInfo catches that.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 记录应用的启用状态及其开机广播接收器
     */
    private static void fillBootReceiverInfo(PackageManager pm, AppInfo2 info) {
        // Queries go through AppContext.getPackageManager(). The boot-completed receiver list is
        // fetched only when the static cache is still null.
        try {
            PackageManager pmHolder = AppContext.getPackageManager();
            if (bootReceivers == null) {
                Intent startSelf = new Intent(Intent.ACTION_BOOT_COMPLETED);
                bootReceivers = pmHolder.queryBroadcastReceivers(startSelf,
                        PackageManager.GET_DISABLED_COMPONENTS);
            }

            // Any application state other than an explicit COMPONENT_ENABLED_STATE_DISABLED,
            // including the default state, counts as enabled.
            if (pmHolder.getApplicationEnabledSetting(info.packageName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                info.appEnabled = 1;
            }

            if (bootReceivers != null && bootReceivers.size() > 0) {
                for (ResolveInfo ri : bootReceivers) {
                    String pkg = ri.activityInfo.packageName;
                    if (pkg.equals(info.packageName)) {
                        String className = ri.activityInfo.name;
                        // 内部类取外部类名
                        int dollarOffset = className.indexOf("$");
                        if (dollarOffset > 0) {
                            className = className.substring(0, dollarOffset);
                        }

                        ComponentName cn = new ComponentName(pkg, className);
                        // The class name is recorded whether or not the receiver is disabled.
                        // Several inner receivers of one outer class add that outer name more than
                        // once.
                        if (pmHolder.getComponentEnabledSetting(cn) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            info.autoRunComponent = 1;
                        }
                        info.autoRunClasses.add(className);
                    }
                }
            }
        } catch (RuntimeException e) {
            // Package manager failures are logged, and whatever fields were already set on info
            // are kept.
            TransferLog.logInfo("dumpBootReceiverInfo",
                    "Package manager has died" + e.getMessage());
        }
    }

    /**
     * A package counts as a launcher only if it has a MAIN/HOME activity whose launch mode is
     * singleTask. The HOME query runs again for every package.
     */
    private static boolean isLauncherApp(PackageManager pm, PackageInfo packageInfo) {
        boolean isLauncherApp = false;

        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        List<ResolveInfo> ril = pm.queryIntentActivities(intent, 0);
        if (ril != null) {
            for (Iterator<ResolveInfo> iterator = ril.iterator(); iterator.hasNext(); ) {
                ResolveInfo ri = iterator.next();
                if (TextUtils.equals(packageInfo.packageName, ri.activityInfo.packageName)) {
                    if (ri.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                        isLauncherApp = true;
                        break;
                    }
                }
            }
        }

        return isLauncherApp;
    }

    /**
     * Four encoded class names are decoded and paired with this package's name. Every declared
     * activity, receiver and service that matches one adds 1 to score. Example: one match as a
     * receiver and one as a service gives score 2 and true, while a single match gives false.
     */
    private static boolean hasKnownComponents(PackageManager pm, PackageInfo packageInfo) {
        boolean hasKnownComponents = false;

        String encodeStrings[] = {
                "Y29tLmFuZHJvaWQubW1zLnRyYW5zYWN0aW9uLlRyYW5zYWN0aW9uU2VydmljZQ==",
                "Y29tLmFuZHJvaWQubW1zLnRyYW5zYWN0aW9uLlNtc1JlY2VpdmVyU2VydmljZQ==",
                "Y29tLmFuZHJvaWQubW1zLnRyYW5zYWN0aW9uLlNtc1JlY2VpdmVy",
                "Y29tLmFuZHJvaWQubW1zLnRyYW5zYWN0aW9uLlB1c2hSZWNlaXZlcg=="};

        List<ComponentName> components = new ArrayList<ComponentName>();
        components.add(new ComponentName(packageInfo.packageName, new String(
                Base64.decode(encodeStrings[0].getBytes(), 2))));
        components.add(new ComponentName(packageInfo.packageName, new String(
                Base64.decode(encodeStrings[1].getBytes(), 2))));
        components.add(new ComponentName(packageInfo.packageName, new String(
                Base64.decode(encodeStrings[2].getBytes(), 2))));
        components.add(new ComponentName(packageInfo.packageName, new String(
                Base64.decode(encodeStrings[3].getBytes(), 2))));
        int score = 0;
        if (packageInfo.activities != null) {
            for (ActivityInfo ai : packageInfo.activities) {
                if (components.contains(new ComponentName(packageInfo.packageName, ai.name))) {
                    score++;
                }
            }
        }

        if (packageInfo.receivers != null) {
            for (ActivityInfo ai : packageInfo.receivers) {
                if (components.contains(new ComponentName(packageInfo.packageName, ai.name))) {
                    score++;
                }
            }
        }

        if (packageInfo.services != null) {
            for (ServiceInfo si : packageInfo.services) {
                if (components.contains(new ComponentName(packageInfo.packageName, si.name))) {
                    score++;
                }
            }
        }
        if (score >= 2) {
            hasKnownComponents = true;
        }

        return hasKnownComponents;
    }

    /**
     * Any declared service guarded by BIND_INPUT_METHOD, compared without regard to case, marks
     * the package as an input method.
     */
    private static boolean hasInputMethodService(PackageManager pm, PackageInfo packageInfo) {
        boolean hasInputMethodService = false;

        if (packageInfo.services != null) {
            for (ServiceInfo si : packageInfo.services) {
                if ("android.permission.BIND_INPUT_METHOD".equalsIgnoreCase(si.permission)) {
                    hasInputMethodService = true;
                    break;
                }
            }
        }

        return hasInputMethodService;
    }

    /**
     * Checks run in priority order and the first match wins: launcher 1, known components 2, input
     * method 3, otherwise 0.
     */
    private static int getAppType(PackageManager pm, PackageInfo packageInfo) {
        int appType = 0;

        if (isLauncherApp(pm, packageInfo)) {
            appType = 1;
        } else if (hasKnownComponents(pm, packageInfo)) {
            appType = 2;
        } else if (hasInputMethodService(pm, packageInfo)) {
            appType = 3;
        }

        return appType;
    }

    /**
     * Returns the union of packages with enabled BOOT_COMPLETED receivers and APPWIDGET_UPDATE
     * receivers. On any exception an empty set is returned, dropping entries already collected.
     */
    private static HashSet<String> getAutoRunOrWidgetPkgs(PackageManager pm) {
        HashSet<String> runnables = new HashSet<String>();
        try {
            Intent bootIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);
            List<ResolveInfo> bootsOun = pm.queryBroadcastReceivers(bootIntent,
                    0);
            for (ResolveInfo ri : bootsOun) {
                runnables.add(ri.activityInfo.packageName);
            }

            Intent widgetIntent = new Intent(
                    "android.appwidget.action.APPWIDGET_UPDATE");
            List<ResolveInfo> allWidget = pm.queryBroadcastReceivers(widgetIntent, 0);
            for (ResolveInfo ri : allWidget) {
                runnables.add(ri.activityInfo.packageName);
            }
        } catch (Exception e) {
            runnables = new HashSet<String>();
            TransferLog.logInfo(TAG, "[getAutoRunOrWidgetPkgs]" + e);
        }

        return runnables;
    }
}
