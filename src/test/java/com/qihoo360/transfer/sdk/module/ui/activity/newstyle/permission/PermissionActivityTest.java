package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.qihoo360.transfer.R;

import beltaza.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /** The check runs on an AsyncTask: idles the main looper until its result has been shown. */
    private static void waitFor(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 500 && view.getVisibility() != visibility; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsTheMissingPermissionsAndMovesOnOnceGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        View empty = activity.findViewById(R.id.permission_empty_layout);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the header, then contacts and call log: SMS is granted
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        controller.pause().resume();
        waitFor(empty, View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        activity.findViewById(R.id.permission_none_pressback).performClick();
        assertTrue(activity.isFinishing());
    }
}
