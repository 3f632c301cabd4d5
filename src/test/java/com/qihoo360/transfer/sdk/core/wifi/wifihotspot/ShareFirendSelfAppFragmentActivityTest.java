package com.qihoo360.transfer.sdk.core.wifi.wifihotspot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.os.Process;

import beltaza.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareFirendSelfAppFragmentActivityTest {

    private static ActivityManager.RunningAppProcessInfo process(int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = pid;
        info.uid = Process.myUid();
        return info;
    }

    @Test
    public void leavingTheShareScreenEndsTheOtherProcessesAndReleasesTheWakeLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        int sharing = Process.myPid() + 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Arrays.asList(process(Process.myPid()), process(sharing)));

        ActivityController<ShareFirendSelfAppFragmentActivity> controller =
                Robolectric.buildActivity(ShareFirendSelfAppFragmentActivity.class).setup();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        controller.pause().stop().destroy();
        for (int i = 0; i < 500 && wakeLock.isHeld(); i++) {
            Thread.sleep(10);
        }
        assertFalse(wakeLock.isHeld());
        assertTrue(ShadowProcess.wasKilled(sharing));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
