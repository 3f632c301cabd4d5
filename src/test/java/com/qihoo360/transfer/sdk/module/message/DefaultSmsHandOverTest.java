package com.qihoo360.transfer.sdk.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import beltaza.DefaultSmsAppHelper;

@RunWith(RobolectricTestRunner.class)
public class DefaultSmsHandOverTest {
    private static final String MESSAGING = "com.android.messaging";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGING);
    }

    private static void idleUntil(Future<?> done) throws Exception {
        for (int i = 0; i < 500 && !done.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The restore thread asks for the role; the user answers on SmsSetActivity with resultCode. */
    private boolean askForRole(int resultCode) throws Exception {
        ExecutorService restore = Executors.newSingleThreadExecutor();
        Future<Boolean> isDefault = restore.submit(() -> DefaultSmsAppHelper.isDefaultSmsApp(app, true));
        Intent ask = null;
        for (int i = 0; i < 500 && ask == null; i++) {
            Thread.sleep(10);
            ask = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(ask);
        assertEquals(SmsSetActivity.class.getName(), ask.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(SmsSetActivity.class, ask).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent change = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
        assertEquals(app.getPackageName(), change.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        if (resultCode == Activity.RESULT_OK) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        }
        shadowOf(activity).receiveResult(change, resultCode, null);
        idleUntil(isDefault);
        assertTrue(activity.isFinishing());
        return isDefault.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void restoreBecomesDefaultAndKeepsThePreviousApp() throws Exception {
        assertTrue(askForRole(Activity.RESULT_OK));
        assertEquals(MESSAGING, DefaultSmsAppHelper.getDefaultSmsApp(app));
    }

    @Test
    public void refusingLeavesTheRoleWhereItWas() throws Exception {
        assertFalse(askForRole(Activity.RESULT_CANCELED));
        assertEquals("", DefaultSmsAppHelper.getDefaultSmsApp(app));
    }

    @Test
    public void theRoleGoesBackToTheSavedApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        DefaultSmsAppHelper.saveDefaultSmsPackage(app, MESSAGING);
        Intent giveBack = new Intent("com.qihoo360.transfer.intent.action.defaultSmsSet").setPackage(app.getPackageName())
                .putExtra("savedSmsApp", MESSAGING);
        assertEquals(DefaultSmsSetActivity.class.getName(),
                app.getPackageManager().resolveActivity(giveBack, 0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(DefaultSmsSetActivity.class, giveBack).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent change = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MESSAGING, change.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        shadowOf(activity).receiveResult(change, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals("", DefaultSmsAppHelper.getDefaultSmsApp(app));
    }
}
