/*
 * Application entry point that wires the SDK's static service holders before anything else uses
 * them. attachBaseContext keeps both the context it is given and, when that is a ContextWrapper,
 * the context it wraps. onCreate hands the unwrapped context and its class loader to AppContext,
 * then fills each holder's impl field with a class chosen by whether the plugin host is
 * initialized. After that it sets up logging, startup stats, the file provider factory and the
 * SDK, and fires a background update request. getResources keeps the font scale at its default,
 * and getDatabasePath goes through the unwrapped context whenever unwrapping took place.
 */
package com.qihoo360.xtransfer;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.qihoo360.i.PluginFramework;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import beltaza.AppContext;
import beltaza.AppInfo;
import beltaza.AppInstallHelper;
import beltaza.AppPackageManager;
import beltaza.AppUpdateWrapperHolder;
import beltaza.AppUpdateWrapperImpl;
import beltaza.AuthGuiderCallbackHolder;
import beltaza.AuthGuiderCallbackImpl;
import beltaza.AuthGuiderCallbackImpl2;
import beltaza.AuthGuiderWrapperHolder;
import beltaza.AuthGuiderWrapperImpl;
import beltaza.CacheProviderHolder;
import beltaza.ChannelReporterHolder;
import beltaza.ConfigProviderHolder;
import beltaza.DebugLog;
import beltaza.DeviceInfoHolder;
import beltaza.DeviceListenerHolder;
import beltaza.DownloadCallbackHolder;
import beltaza.DownloadCallbackImpl;
import beltaza.DownloadManager;
import beltaza.DownloadWrapperImpl;
import beltaza.ErrorCallbackHolder;
import beltaza.EventBusHolder;
import beltaza.ExtraBundleProviderHolder;
import beltaza.FileProviderHelper;
import beltaza.HostInfoHelper;
import beltaza.HostInfoProvider;
import beltaza.HostWrapperImpl;
import beltaza.HuanjiWrapperImpl;
import beltaza.InstallCallbackImpl;
import beltaza.InstallManager;
import beltaza.InstallWrapperImpl;
import beltaza.LocalAppCallbackImpl;
import beltaza.LocalAppWrapperImpl;
import beltaza.LocalPrefStoreImpl;
import beltaza.LoginManager;
import beltaza.LoginStateCallbackImpl;
import beltaza.LoginWrapperImpl;
import beltaza.NetStatusCallbackImpl;
import beltaza.NetStatusWrapperImpl;
import beltaza.NetworkStatusManager;
import beltaza.PackageNameProviderHolder;
import beltaza.PermissionManager;
import beltaza.PlaceholderApiImpl;
import beltaza.PluginPackageFetcher;
import beltaza.PreferenceAccessHolder;
import beltaza.ProgressCallbackHolder;
import beltaza.QueryProviderHolder;
import beltaza.RequestCallbackImpl;
import beltaza.RequestCallbackImpl2;
import beltaza.RequestManager;
import beltaza.RequestWrapperImpl;
import beltaza.RequestWrapperImpl2;
import beltaza.ReservedServiceHolder;
import beltaza.ResultWatcherHolder;
import beltaza.SdkConfig;
import beltaza.SdkInitializer;
import beltaza.SessionReporterHolder;
import beltaza.SettingsStoreHolder;
import beltaza.SharePrefWrapperImpl;
import beltaza.ShutdownCallbackHolder;
import beltaza.StartWrapperImpl;
import beltaza.StateCallbackHolder;
import beltaza.StatHelper;
import beltaza.StatWrapperImpl;
import beltaza.StatisticsReporterHolder;
import beltaza.TaskReporterHolder;
import beltaza.UrlBuilder;
import beltaza.UserPrefsImpl;
import beltaza.ValueResolverHolder;

public class PluginApplication extends Application {
    /**
     * The unwrapped context when the base was a ContextWrapper, otherwise the base itself; it
     * supplies the class loader, the AppContext base context and database paths.
     */
    private Context baseContext;
    /**
     * The context exactly as passed in; it is compared by identity with baseContext to tell
     * whether unwrapping happened.
     */
    private Context attachedContext;
    public static boolean applicationEnabled = false;

    @Override
    protected void attachBaseContext(Context base) {
        baseContext = base;
        attachedContext = base;

        // 若传入的是ContextWrapper，取其内部的base context
        if (baseContext instanceof ContextWrapper) {
            baseContext = ((ContextWrapper) base).getBaseContext();
        }
        // Only one level of wrapping is removed, and the superclass still receives the original
        // base, so the Application's own context chain is unchanged.
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化AppContext的Application
        AppContext.setApplication(this);

        // 初始化AppContext的classloader
        AppContext.setClassLoader(baseContext.getClassLoader());

        // 初始化AppContext的baseContext
        AppContext.setBaseContext(baseContext);

        // 宿主已初始化与未初始化时，部分接口使用不同的实现
        if (PluginFramework.isHostInitialized()) {
            // The two branches differ in only four holders: ChannelReporterHolder and
            // ResultWatcherHolder (the ...2 request classes when the host is not initialized),
            // PreferenceAccessHolder (SharePrefWrapperImpl versus LocalPrefStoreImpl) and
            // ExtraBundleProviderHolder (HostWrapperImpl versus HostInfoProvider); every other
            // holder gets the same class in both branches.
            StatisticsReporterHolder.impl = new DownloadWrapperImpl();
            DownloadCallbackHolder.impl = new DownloadCallbackImpl();
            // In each callback pair the impl field is assigned before registerCallback is called
            // with the manager's singleton, so registration always runs with the impl already set.
            DownloadCallbackHolder.registerCallback(DownloadManager.getInstance());

            SessionReporterHolder.impl = new InstallWrapperImpl();
            DeviceListenerHolder.impl = new InstallCallbackImpl();
            DeviceListenerHolder.registerCallback(InstallManager.getInstance());

            ChannelReporterHolder.impl = new RequestWrapperImpl();
            ResultWatcherHolder.impl = new RequestCallbackImpl();
            ResultWatcherHolder.registerCallback(RequestManager.getInstance());

            QueryProviderHolder.impl = new LocalAppWrapperImpl();
            ErrorCallbackHolder.impl = new LocalAppCallbackImpl();
            ErrorCallbackHolder.registerCallback(AppPackageManager.getInstance());

            TaskReporterHolder.impl = new NetStatusWrapperImpl();
            ShutdownCallbackHolder.impl = new NetStatusCallbackImpl();
            ShutdownCallbackHolder.registerCallback(NetworkStatusManager.getInstance());

            ConfigProviderHolder.impl = new LoginWrapperImpl();
            StateCallbackHolder.impl = new LoginStateCallbackImpl();
            StateCallbackHolder.registerCallback(LoginManager.getInstance());

            AuthGuiderWrapperHolder.impl = new AuthGuiderWrapperImpl();
            AuthGuiderCallbackHolder.impl = new AuthGuiderCallbackImpl();
            AuthGuiderCallbackHolder.registerCallback(PermissionManager.getInstance());

            ReservedServiceHolder.impl = new PlaceholderApiImpl();

            PreferenceAccessHolder.impl = new SharePrefWrapperImpl();

            EventBusHolder.impl = new StartWrapperImpl();

            SettingsStoreHolder.impl = new StatWrapperImpl();

            PackageNameProviderHolder.impl = new PluginPackageFetcher();

            AppUpdateWrapperHolder.impl = new AppUpdateWrapperImpl();

            ExtraBundleProviderHolder.impl = new HostWrapperImpl();

            // VersionInfo is a non-static inner class, so each instance keeps a reference to this
            // Application.
            DeviceInfoHolder.impl = new VersionInfo();

            ValueResolverHolder.impl = new UserPrefsImpl();

            CacheProviderHolder.impl = new HuanjiWrapperImpl();
            ProgressCallbackHolder.impl = new AuthGuiderCallbackImpl2();
            ProgressCallbackHolder.registerCallback(AppInstallHelper.getInstance());
        } else {
            StatisticsReporterHolder.impl = new DownloadWrapperImpl();
            DownloadCallbackHolder.impl = new DownloadCallbackImpl();
            DownloadCallbackHolder.registerCallback(DownloadManager.getInstance());

            SessionReporterHolder.impl = new InstallWrapperImpl();
            DeviceListenerHolder.impl = new InstallCallbackImpl();
            DeviceListenerHolder.registerCallback(InstallManager.getInstance());

            ChannelReporterHolder.impl = new RequestWrapperImpl2();
            ResultWatcherHolder.impl = new RequestCallbackImpl2();
            ResultWatcherHolder.registerCallback(RequestManager.getInstance());

            QueryProviderHolder.impl = new LocalAppWrapperImpl();
            ErrorCallbackHolder.impl = new LocalAppCallbackImpl();
            ErrorCallbackHolder.registerCallback(AppPackageManager.getInstance());

            TaskReporterHolder.impl = new NetStatusWrapperImpl();
            ShutdownCallbackHolder.impl = new NetStatusCallbackImpl();
            ShutdownCallbackHolder.registerCallback(NetworkStatusManager.getInstance());

            ConfigProviderHolder.impl = new LoginWrapperImpl();
            StateCallbackHolder.impl = new LoginStateCallbackImpl();
            StateCallbackHolder.registerCallback(LoginManager.getInstance());

            AuthGuiderWrapperHolder.impl = new AuthGuiderWrapperImpl();
            AuthGuiderCallbackHolder.impl = new AuthGuiderCallbackImpl();
            AuthGuiderCallbackHolder.registerCallback(PermissionManager.getInstance());

            ReservedServiceHolder.impl = new PlaceholderApiImpl();

            PreferenceAccessHolder.impl = new LocalPrefStoreImpl();

            EventBusHolder.impl = new StartWrapperImpl();

            SettingsStoreHolder.impl = new StatWrapperImpl();

            PackageNameProviderHolder.impl = new PluginPackageFetcher();

            AppUpdateWrapperHolder.impl = new AppUpdateWrapperImpl();

            ExtraBundleProviderHolder.impl = new HostInfoProvider();

            DeviceInfoHolder.impl = new VersionInfo();

            ValueResolverHolder.impl = new UserPrefsImpl();

            CacheProviderHolder.impl = new HuanjiWrapperImpl();
            ProgressCallbackHolder.impl = new AuthGuiderCallbackImpl2();
            ProgressCallbackHolder.registerCallback(AppInstallHelper.getInstance());
        }

        // 初始化Log
        DebugLog.init(HostInfoHelper.isRealtimeLogDebug(),
                HostInfoHelper.isRealtimeLogEnabled(),
                HostInfoHelper.isRealtimeLogWriteFile());

        // 初始化StatHelper的启动信息
        StatHelper.setStartup(
                DeviceInfoHolder.getSecondaryStringInfo(),
                DeviceInfoHolder.getTertiaryStringInfo());

        // 初始化FileProvider的factory
        FileProviderHelper.setFactory(AppContext.isPluginMode()
                ? FileProviderHelper.sProviderFactory
                : FileProviderHelper.sFallbackFactory);

        // The immersive view is enabled only when the app is not running in plugin mode.
        ImmersiveView.setImmerseEnable(!AppContext.isPluginMode());

        // The second argument is true exactly when the host is not initialized, which is the
        // opposite of the condition that chose the branch above.
        SdkInitializer.init(this, !PluginFramework.isHostInitialized(), SdkConfig.DEFAULT, null, null);
        // The call returns at once, because the request runs on AsyncTask's background executor,
        // and its response is never stored.
        checkForUpdate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called only for its side effect of resetting the configuration, so that
        // the reset happens before the superclass is notified; its return value is discarded.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    // 字体缩放不为1时恢复为默认配置
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // For example, a system font scale of 1.3 fails this check, and the resources are updated
        // to a fresh default Configuration (fontScale 1). Every field is reset to its default, not
        // just the font scale, while the current display metrics are kept.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public File getDatabasePath(String name) {
        // base context未被替换时使用默认实现
        if (attachedContext == baseContext) {
            return super.getDatabasePath(name);
        } else {
            return baseContext.getDatabasePath(name);
        }
    }

    /**
     * Every method returns a fixed constant. Note that getPath returns the four-character string
     * "null", not a null reference.
     */
    public class VersionInfo implements AppInfo {

        @Override
        public int getVersion() {
            return 106;
        }

        @Override
        public String getName() {
            return "1.0.6";
        }

        @Override
        public String getPath() {
            return "null";
        }

        @Override
        public String getToken() {
            return "hj_sdk";
        }
    }

    public static void checkForUpdate() {
        // The work runs off the calling thread because fetchContent does blocking network I/O.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                // The fixed query string is passed through UrlBuilder.buildFinalUrl, and two more
                // parameters are appended after it: one here and "&re=3002" on the next line.
                sb.append(UrlBuilder.buildFinalUrl("http://update.api.appstore.example/AppStore/getIsUpdate?ext=zip&&sr=6.0&mysrc=appstore&toid=2471718708&sa=CAVnWgG&inma=1&launcher=com.android.launcher3&isnle=2&issys=0&vid=2b0e&pid=1768&rtrun=0&rthasu=0&br=Letv&ch2=300000&m3=&cVersionFirstOpen=1473081394000&from=300001&pst=21&night=1&os=23&vc=300050191&v=5.1.91&md=X600&sn=5.245017093888785&cpu=mt6795&ca1=armeabi-v7a&ca2=armeabi&m=DEVICE_ID_PLACEHOLDER&m2=DEVICE_ID2_PLACEHOLDER&ch=300001&ppi=1080_1920&startCount=1&tid=0&cpc=1&snt=-1&nt=1&s_3pk=1&bk=2&drdate=1486857528&duratioin=869"));
                sb.append("&panme=com.xtransfer.qtongbu");
                PluginApplication.fetchContent(sb.toString() + "&re=3002");
            }
        });
    }

    /**
     * Sends a GET request with a 3000 ms connect timeout and no read timeout set, then reads the
     * body as UTF-8 line by line. Any Throwable makes the method return null; this includes a
     * malformed URL, a failed connection, or an HTTP error status, since getInputStream throws for
     * those. An empty body yields an empty string.
     */
    public static String fetchContent(String urlString) {
        String response = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.connect();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = in.readLine()) != null) {
                // Each line gets "\r\n" appended whatever its original terminator was, so a body
                // of "a\nb" becomes "a\r\nb\r\n".
                sb.append(line).append("\r\n");
            }
            response = sb.toString();
        } catch (Throwable t) {
        }
        return response;
    }
}
