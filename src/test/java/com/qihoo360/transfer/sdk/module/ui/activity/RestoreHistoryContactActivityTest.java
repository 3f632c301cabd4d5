package com.qihoo360.transfer.sdk.module.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.view.XUIMoreRestoryContactListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import beltaza.AppContext;
import beltaza.Contact;
import beltaza.RecoverStore;
import com.qihoo360.transfer.standin.PhoneProviders;
import beltaza.StorageManager2;
import beltaza.TransferSettings;

@RunWith(RobolectricTestRunner.class)
public class RestoreHistoryContactActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        PhoneProviders.install();
    }

    /** A received contacts export, kept as history the way the receive side keeps it. */
    private void receiveExport(String content) throws Exception {
        FileOutputStream out = new FileOutputStream(StorageManager2.getContactExportFile());
        out.write(content.getBytes("UTF-8"));
        out.close();
        TransferSettings.getInstance().filter = "Old phone";
        RecoverStore.copyContactFile(app);
    }

    /** Lists the history, restores its one entry and returns the finish screen's intent. */
    private Intent restoreFromHistory() throws Exception {
        Activity history = Robolectric.buildActivity(RestoreHistoryContactActivity.class).setup().get();
        XUIMoreRestoryContactListView list = (XUIMoreRestoryContactListView) history.findViewById(R.id.lv_receive_soft);
        assertEquals(1, list.getItemCount());
        list.getItemAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent process = shadowOf(history).getNextStartedActivity();
        assertEquals(RestoreContactProcessActivity.class.getName(), process.getComponent().getClassName());

        ActivityController<RestoreContactProcessActivity> restoring =
                Robolectric.buildActivity(RestoreContactProcessActivity.class, process).setup();
        for (int i = 0; i < 500 && !restoring.get().isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(restoring.get().isFinishing());
        Intent finish = shadowOf(restoring.get()).getNextStartedActivity();
        assertEquals(RestoreContactFinishActivity.class.getName(), finish.getComponent().getClassName());
        Robolectric.buildActivity(RestoreContactFinishActivity.class, finish).setup();
        return finish;
    }

    @Test
    public void aReceivedExportIsListedAndRestoredIntoContacts() throws Exception {
        Contact ann = new Contact();
        ann.setFirstName("Ann");
        ann.setLastName("Lee");
        ann.setDisplayName("Ann Lee");
        receiveExport(ann.toVCard());

        Intent finish = restoreFromHistory();

        assertTrue(finish.getBooleanExtra("isSuccess", false));
        assertEquals(1, finish.getIntExtra("dealed", 0));
        Cursor names = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME}, null, null, null);
        boolean found = false;
        while (names.moveToNext()) {
            found |= "Ann Lee".equals(names.getString(0));
        }
        assertTrue(found);
    }

    @Test
    public void aHistoryFileThatIsNoVCardIsReportedAsFailed() throws Exception {
        receiveExport("not a vCard\n");
        assertFalse(restoreFromHistory().getBooleanExtra("isSuccess", true));
    }
}
