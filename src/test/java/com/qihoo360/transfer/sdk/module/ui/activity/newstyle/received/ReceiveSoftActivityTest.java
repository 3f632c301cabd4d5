package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import beltaza.ApkFileResolver;
import beltaza.AppContext;
import beltaza.ComponentFactory;
import beltaza.FileSizeUtils;
import beltaza.NeedInstallManagerApi;
import beltaza.OemConfigManager;
import beltaza.OemConfig;
import beltaza.StorageManager2;
import com.ak.juhe.sdk.FirmSDKManager;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall.accessbility.HuanjiAccessibility;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall.accessbility.HuanjiPackageReceiver;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceiveSoftActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // each test has its own folders: forget the ones an earlier test's process-wide caches hold
        forget(StorageManager2.class, "rootPath");
        forget(android.support.v4.content.FileProvider.class, "sCache");
        forget(ComponentFactory.class, "instance");
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        FirmSDKManager.getInstance().init(app);
    }

    static void forget(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        if (java.util.Map.class.isAssignableFrom(f.getType())) {
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } else {
            f.set(null, null);
        }
    }

    /** An app as the new phone keeps it after a transfer: its APK in the export folder, its entry in the install list. */
    private void received(String packageName, String label, String apk) throws Exception {
        File file = new File(StorageManager2.getExportDir(), packageName + ".apk");
        try (InputStream in = getClass().getResourceAsStream("/apk/" + apk)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        JSONObject sent = new JSONObject().put("appname", label).put("appSize", file.length())
                .put("sourceDir", "/data/app/" + apk).put("icon", "").put("packagename", packageName)
                .put("versioncode", 3).put("versionName", "1.0").put("hasSdcardData", false)
                .put("sdcardDataPath", "").put("onlyFlash", false);
        NeedInstallManagerApi needInstall = (NeedInstallManagerApi) ComponentFactory.getInstance(app).get(NeedInstallManagerApi.class);
        needInstall.addApp(ApkFileResolver.parseAppInfo(sent));
        needInstall.save();
    }

    private static View findText(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** The system installer installs the received Notes (version 3). */
    private void installNotes() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.notes";
        installed.versionCode = 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
    }

    @Test
    public void listsTheReceivedApksAndMarksTheInstalledOne() throws Exception {
        received("com.example.notes", "Notes", "notes.apk");
        received("com.example.maps", "Maps", "maps.apk");

        ReceiveSoftActivity activity = Robolectric.buildActivity(ReceiveSoftActivity.class).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();
        View notes = findText(root, "Notes");
        assertTrue(notes != null && findText(root, "Maps") != null);
        ViewGroup notesRow = (ViewGroup) notes.getParent().getParent();
        String size = FileSizeUtils.formatSize(new File(StorageManager2.getExportDir(), "com.example.notes.apk").length());
        assertTrue(findText(notesRow, size) != null);

        findText(notesRow, "安装").performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // the system installer installs it and tells the app's package receiver
        installNotes();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"))
                .setComponent(new ComponentName(app, HuanjiPackageReceiver.class)));
        settle();

        assertTrue(findText(notesRow, "打开") != null);
        assertTrue(findText((ViewGroup) findText(root, "Maps").getParent().getParent(), "安装") != null);
    }

    @Test
    public void installForAllCheckedOpensAnInstallerForEachAndThePackageReceiverTurnsTheRow() throws Exception {
        received("com.example.notes", "Notes", "notes.apk");
        received("com.example.maps", "Maps", "maps.apk");
        ReceiveSoftActivity activity = Robolectric.buildActivity(ReceiveSoftActivity.class).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();

        findText(root, "Select all").performClick();
        activity.findViewById(com.qihoo360.transfer.R.id.btn_installallapp).performClick();
        settle();
        List<String> opened = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertEquals("application/vnd.android.package-archive", next.getType());
            opened.add(next.getData().getLastPathSegment());
        }
        assertEquals(2, opened.size());
        assertTrue(opened.contains("com.example.notes.apk") && opened.contains("com.example.maps.apk"));

        // the installer installs one and the system tells the apps that listen for package changes
        installNotes();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        settle();

        assertTrue(findText((ViewGroup) findText(root, "Notes").getParent().getParent(), "打开") != null);
        assertTrue(findText((ViewGroup) findText(root, "Maps").getParent().getParent(), "安装") != null);
    }

    @Test
    public void autoInstallWithTheServiceOnStartsTheQueueAtItsFirstApp() throws Exception {
        received("com.example.notes", "Notes", "notes.apk");
        received("com.example.maps", "Maps", "maps.apk");
        // a phone that offers auto-install (no recommendations); the user has turned the app's
        // accessibility service on
        OemConfigManager.setOemConfig(new OemConfig(1, "", "", false, false, false, false, true, false, false) {
        });
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = app.getPackageName();
        resolved.serviceInfo.name = HuanjiAccessibility.class.getName();
        service.setResolveInfo(resolved);
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(List.of(service));
        ActivityController<ReceiveSoftActivity> screen = Robolectric.buildActivity(ReceiveSoftActivity.class).setup();
        try {
            ReceiveSoftActivity activity = screen.get();
            settle();
            findText(activity.getWindow().getDecorView(), "Select all").performClick();
            activity.findViewById(com.qihoo360.transfer.R.id.btn_installallapp).performClick();
            ShadowDialog.getLatestDialog().findViewById(com.qihoo360.transfer.R.id.common_dialog_positive_btn).performClick();
            settle();

            // one installer at a time: the first queued app's
            Intent installer = shadowOf(app).getNextStartedActivity();
            assertEquals("com.example.notes.apk", installer.getData().getLastPathSegment());
            assertEquals(null, shadowOf(app).getNextStartedActivity());
            assertTrue(findText(activity.getWindow().getDecorView(), "(Notes)") != null);
        } finally {
            // the user leaves the screen: its install panel lets the queue go
            screen.pause().stop().destroy();
            OemConfigManager.setOemConfig(null);
        }
    }
}
