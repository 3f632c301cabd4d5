package com.qihoo360.transfer.sdk.module.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.ReceiveFinishActivity;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import beltaza.AppContext;
import beltaza.Contact;
import beltaza.RecoverManager;
import com.qihoo360.transfer.standin.PhoneProviders;
import beltaza.SharedPrefsHelper;
import beltaza.StorageManager2;

@RunWith(RobolectricTestRunner.class)
public class RestoreDataOnlyActivityTest {

    private static String card(String first, String last) {
        Contact contact = new Contact();
        contact.setFirstName(first);
        contact.setLastName(last);
        contact.setDisplayName(first + " " + last);
        return contact.toVCard();
    }

    @Test
    public void aBrokenContactsRestoreGoesOnFromWhereItStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        PhoneProviders.install();
        // two contacts received, the restore stopped after the first
        FileOutputStream out = new FileOutputStream(StorageManager2.getContactExportFile());
        out.write((card("Ann", "Lee") + card("Bo", "Li")).getBytes("UTF-8"));
        out.close();
        String contact = MimeTypeUtils.MimeType.Category.CONTACT.toString();
        SharedPrefsHelper.putDefaultInt(contact + "total", 2);
        SharedPrefsHelper.putDefaultInt(contact + "done", 1);
        assertTrue(new RecoverManager(app).hasRecoverable());

        ActivityController<RestoreDataOnlyActivity> controller = Robolectric.buildActivity(RestoreDataOnlyActivity.class).setup();
        RestoreDataOnlyActivity activity = controller.get();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiveFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.contactnumber)).getText().toString());
        List<String> names = new ArrayList<String>();
        Cursor rows = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME}, null, null, null);
        while (rows.moveToNext()) {
            if (rows.getString(0) != null) {
                names.add(rows.getString(0));
            }
        }
        rows.close();
        assertEquals("[Bo Li]", names.toString());
        assertTrue(!new RecoverManager(app).hasRecoverable());
    }

    @Test
    public void backAsksBeforeStoppingAndKeepsTheScreen() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        RestoreDataOnlyActivity activity = Robolectric.buildActivity(RestoreDataOnlyActivity.class).setup().get();

        activity.onBackPressed();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
