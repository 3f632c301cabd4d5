package com.qihoo360.transfer.sdk.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsRestoreServiceTest {

    private Intent startWith(Intent intent) {
        Robolectric.buildService(SmsRestoreService.class, intent).create().startCommand(0, 1);
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void cancelActionAsksToGiveTheRoleBackToTheSavedApp() {
        Intent cancel = new Intent("com.qihoo360.transfer.sms.cancel.default.smsreceive")
                .putExtra("savedSmsApp", "com.android.messaging");
        Intent started = startWith(cancel);
        assertEquals("com.qihoo360.transfer.intent.action.defaultSmsSet", started.getAction());
        assertEquals("com.android.messaging", started.getStringExtra("savedSmsApp"));
    }

    @Test
    public void otherActionsOrNoSavedAppDoNothing() {
        assertNull(startWith(new Intent("com.qihoo360.transfer.sms.cancel.default.smsreceive")));
        assertNull(startWith(new Intent("other").putExtra("savedSmsApp", "com.android.messaging")));
    }
}
