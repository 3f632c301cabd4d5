package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import beltaza.AppContext;
import com.ak.juhe.sdk.FirmSDKManager;
import com.qihoo.modulation.fragment.newbase.LoadMoreListView;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall.accessbility.HuanjiPackageReceiver;
import com.qihoo360.transfer.standin.StandInServer;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecommendListActivityTest {
    private StandInServer server;
    private Application app;
    private ActivityController<RecommendListActivity> controller;

    @Before
    public void setUp() throws Exception {
        // each test has its own folders: forget the ones an earlier test gave the file provider
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = new StandInServer(null);
        System.setProperty("transfer.server", server.url());
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        FirmSDKManager.getInstance().init(app);
        // the apps the user has, whose names go into the recommendation request
        for (int i = 0; i < 5; i++) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.installed" + i;
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = installed.packageName;
            java.io.File apk = new java.io.File(app.getFilesDir(), "installed" + i + ".apk");
            java.nio.file.Files.write(apk.toPath(), new byte[1000]);
            installed.applicationInfo.sourceDir = apk.getPath();
            installed.applicationInfo.publicSourceDir = apk.getPath();
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        beltaza.TransferFacade.getInstance().clearData();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("transfer.server");
    }

    private void serveApps(int count) throws Exception {
        serveApps(count, "app");
    }

    private void serveApps(int count, String name) throws Exception {
        JSONArray apps = new JSONArray();
        for (int i = 1; i <= count; i++) {
            apps.put(new JSONObject().put("apkid", "com.example." + name + i).put("name", "App " + i)
                    .put("version_code", "1").put("size", "1048576").put("type", "1")
                    .put("down_url", server.url() + "/apk/" + name + i + ".apk"));
        }
        server.answer("/BusinessApp/huanjiRec", new JSONObject().put("errno", 0).put("data", apps)
                .toString().getBytes("UTF-8"));
    }

    private RecommendListActivity open() throws Exception {
        controller = Robolectric.buildActivity(RecommendListActivity.class).setup();
        for (int i = 0; i < 100 && server.requests().stream().noneMatch(r -> r.path.equals("/BusinessApp/huanjiRec")); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // the loader hands its answer over after at least 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return controller.get();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheAppsOfTheEncryptedPostedRequest() throws Exception {
        serveApps(2);

        RecommendListActivity activity = open();

        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("App 1") && shown.contains("App 2"));
        StandInServer.Request sent = server.requests().stream()
                .filter(r -> r.path.equals("/BusinessApp/huanjiRec")).findFirst().get();
        assertEquals("POST", sent.method);
        assertTrue(sent.query, sent.query.startsWith("scene=RecommendFirmSDK4&"));
        assertTrue(sent.query, sent.query.contains("key="));
        assertFalse(new String(sent.body, "UTF-8").contains("com.example.installed"));
    }

    @Test
    public void aServerErrorShowsTheRetryState() throws Exception {
        server.fail("/BusinessApp/huanjiRec", 500);

        RecommendListActivity activity = open();

        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.RetryServerError)));
        assertFalse(shown.toString(), shown.contains("App 1"));
    }

    @Test
    public void theFooterLoadsTheNextPage() throws Exception {
        serveApps(14);
        RecommendListActivity activity = open();
        LoadMoreListView list = find(activity.getWindow().getDecorView(), LoadMoreListView.class);
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());

        // the user scrolls to the end of the list
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(14, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    private static void awaitDownload(String id) throws Exception {
        for (int i = 0; i < 100; i++) {
            beltaza.DownloadTask task = beltaza.DownloadManager.getInstance().getDownloadById(id);
            if (task != null && task.status != 190 && task.status != 192) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theButtonDownloadsInstallsAndOpensTheApp() throws Exception {
        serveApps(1);
        server.answer("/apk/app1.apk", new byte[20000]);
        RecommendListActivity activity = open();
        View button = activity.findViewById(R.id.common_list_download_proxy);
        TextView state = activity.findViewById(R.id.common_list_download);
        assertEquals("Download", state.getText().toString());

        button.performClick();
        awaitDownload("com.example.app11");
        assertEquals("Install", state.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // the system installer installs the app and tells the app's package receiver
        PackageInfo app1 = new PackageInfo();
        app1.packageName = "com.example.app1";
        app1.versionCode = 1;
        app1.applicationInfo = new ApplicationInfo();
        app1.applicationInfo.packageName = app1.packageName;
        shadowOf(app.getPackageManager()).installPackage(app1);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.app1");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolveActivity("com.example.app1"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app1"))
                .setComponent(new ComponentName(app, HuanjiPackageReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Open", state.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.app1", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    private static android.content.pm.ResolveInfo resolveActivity(String packageName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void aFailedDownloadShowsRetryAndCanBeRetried() throws Exception {
        serveApps(1, "failing");
        RecommendListActivity activity = open();
        View button = activity.findViewById(R.id.common_list_download_proxy);
        TextView state = activity.findViewById(R.id.common_list_download);

        button.performClick();
        awaitDownload("com.example.failing11");
        assertEquals("Retry", state.getText().toString());

        server.answer("/apk/failing1.apk", new byte[20000]);
        button.performClick();
        awaitDownload("com.example.failing11");
        assertEquals("Install", state.getText().toString());
    }

    @Test
    public void downloadingAnAppReportsItsClickToTheTrackerTheResponseNamed() throws Exception {
        JSONObject app = new JSONObject().put("apkid", "com.example.tracked").put("name", "Tracked")
                .put("version_code", "1").put("type", "1").put("bindid", "b9")
                .put("down_url", server.url() + "/apk/tracked.apk");
        JSONObject track = new JSONObject().put("bindid", "b9")
                .put("click_trackers", new JSONArray().put(server.url() + "/click?b=9"));
        server.answer("/BusinessApp/huanjiRec", new JSONObject().put("errno", 0).put("data", new JSONArray().put(app))
                .put("track", new JSONArray().put(track)).toString().getBytes("UTF-8"));
        // as the app's start does
        beltaza.AppInstallTracker.getInstance().registerListeners();
        RecommendListActivity activity = open();

        activity.findViewById(R.id.common_list_download_proxy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        StandInServer.Request click = null;
        for (int i = 0; i < 100 && click == null; i++) {
            click = server.requests().stream().filter(r -> r.path.equals("/click")).findFirst().orElse(null);
            Thread.sleep(50);
        }
        assertNotNull(click);
        assertEquals("b=9", click.query);
    }
}
