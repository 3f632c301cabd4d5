package com.qihoo360.transfer.sdk.module.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.erase.FloatingService;
import com.qihoo360.transfer.standin.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import beltaza.AppContext;
import beltaza.EraseTasksTest;

@RunWith(RobolectricTestRunner.class)
public class EraseActivityTest {
    private Application app;
    private File storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, 100, 10, 10);
        PhoneProviders.install();
    }

    private void insert(Uri uri, String column, String value) {
        ContentValues row = new ContentValues();
        row.put(column, value);
        app.getContentResolver().insert(uri, row);
    }

    private int count(Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Runs the main looper until the check holds. The erase task and the screen's per-category
     * count-down run on their own threads in real time, some seconds for each category with data.
     */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 1500 && !check.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return check.call();
    }

    private EraseActivity openLoaded() throws Exception {
        final EraseActivity activity = Robolectric.buildActivity(EraseActivity.class).setup().get();
        // the categories show once the data load and the storage scans are done
        assertTrue(waitFor(() -> !((TextView) activity.findViewById(R.id.erase_total_item)).getText().toString().equals("0")
                || beltaza.TaskManager.getInstance().getResendLoading()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return activity;
    }

    /** Confirms the erase and runs the data pass until the screen offers the free-space pass. */
    private Button eraseUntilTheWipeOffer(EraseActivity activity) throws Exception {
        Button erase = (Button) activity.findViewById(R.id.btn_erase);
        erase.performClick();
        // the confirm button counts down five seconds before it can be pressed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String wipeTitle = app.getString(R.string.continue_wipe_title);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && wipeTitle.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        return erase;
    }

    private void assertShowsWhatWasErased(EraseActivity activity) throws Exception {
        final Button erase = (Button) activity.findViewById(R.id.btn_erase);
        final String reset = app.getString(R.string.goto_reset_phone);
        assertTrue(waitFor(() -> reset.equals(erase.getText().toString())));
        String erased = ((TextView) activity.findViewById(R.id.erase_success_total_textview)).getText().toString();
        assertTrue(erased, erased.matches("[1-9][0-9]* bytes erased"));
    }

    @Test
    public void erasingEmptiesTheDataAndTheStorageThenOffersTheReset() throws Exception {
        // one raw contact
        ContentValues ann = new ContentValues();
        ann.put(ContactsContract.RawContacts._ID, 1L);
        ann.put(ContactsContract.RawContacts.CONTACT_ID, 1L);
        ann.put(ContactsContract.Data.RAW_CONTACT_ID, 1L);
        ann.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann Lee");
        ann.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        ann.put(ContactsContract.Data.DATA1, "Ann Lee");
        ann.put(ContactsContract.Data.DATA2, "Ann");
        ann.put(ContactsContract.Data.DATA3, "Lee");
        for (String unused : new String[]{ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6,
                ContactsContract.Data.DATA7, ContactsContract.Data.DATA8, ContactsContract.Data.DATA9}) {
            ann.putNull(unused);
        }
        app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, ann);
        insert(Uri.parse("content://sms"), "body", "hello");
        insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5551234567");
        new File(storage, "DCIM").mkdirs();
        assertTrue(new File(storage, "DCIM/a.jpg").createNewFile());

        final EraseActivity activity = openLoaded();
        Button erase = eraseUntilTheWipeOffer(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertShowsWhatWasErased(activity);

        assertEquals(0, count(ContactsContract.RawContacts.CONTENT_URI));
        assertEquals(0, count(Uri.parse("content://sms")));
        assertEquals(0, count(CallLog.Calls.CONTENT_URI));
        assertEquals(0, storage.list().length);

        erase.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.BACKUP_AND_RESET_SETTINGS", settings.getAction());
        assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingTheFreeSpacePassStopsThereAndSaysWhatWasErased() throws Exception {
        insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5551234567");
        EraseActivity activity = openLoaded();
        eraseUntilTheWipeOffer(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertShowsWhatWasErased(activity);
        assertEquals(0, count(CallLog.Calls.CONTENT_URI));
    }

    @Test
    public void withNothingToEraseTheButtonSaysSo() throws Exception {
        EraseActivity activity = openLoaded();
        activity.findViewById(R.id.btn_erase).performClick();
        assertEquals(app.getString(R.string.dont_need_erase_msg), ShadowToast.getTextOfLatestToast());
    }
}
