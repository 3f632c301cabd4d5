package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall.accessbility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import beltaza.AccessibilityToggle;
import beltaza.AppContext;
import beltaza.AppPackageManager;
import beltaza.NodeFinder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoInstallTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        beltaza.CacheProviderHolder.impl = new beltaza.HuanjiWrapperImpl();
    }

    @Test
    public void packageAddedBroadcastReachesAppChangeListeners() {
        final List<String> changes = new ArrayList<>();
        AppPackageManager.AppChangeListener listener = new AppPackageManager.AppChangeListener() {
            @Override
            public void onAppChanged(int status, String packageName, int versionCode) {
                changes.add(status + " " + packageName + " " + versionCode);
            }
        };
        AppPackageManager.getInstance().addListener(listener);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(notes);

        // as the system delivers it to the manifest's receiver
        ComponentName receiver = new ComponentName(app, HuanjiPackageReceiver.class);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")).setComponent(receiver));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())).setComponent(receiver));
        shadowOf(Looper.getMainLooper()).idle();
        AppPackageManager.getInstance().removeListener(listener);

        assertEquals("[0 com.example.notes 3]", changes.toString());
    }

    private static AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String text, boolean clickable) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClickable(clickable);
        node.setEnabled(true);
        if (parent != null) {
            shadowOf(parent).addChild(node);
        }
        return node;
    }

    @Test
    public void installerWindowOfTheTargetAppGetsItsInstallButtonClicked() {
        AccessibilityToggle.setServiceEnabled(true);
        NodeFinder.setTarget("com.example.notes3", "Notes");
        HuanjiAccessibility service = Robolectric.setupService(HuanjiAccessibility.class);
        AccessibilityNodeInfo window = node(null, null, false);
        node(window, "Notes", false);
        AccessibilityNodeInfo cancel = node(window, "Cancel", true);
        AccessibilityNodeInfo install = node(window, "Install", true);
        shadowOf(service).setRootInActiveWindow(window);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.packageinstaller");
        shadowOf(event).setSourceNode(window);

        service.onAccessibilityEvent(event);
        NodeFinder.reset();
        AccessibilityToggle.setServiceEnabled(false);

        assertTrue(shadowOf(install).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());
    }
}
