package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import com.qihoo360.transfer.standin.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The two passes of the erase screen: SdCardEraseTask deletes the data, FreeSpaceEraseTask
 * overwrites the free space.
 */
@RunWith(RobolectricTestRunner.class)
public class EraseTasksTest {
    private Application app;
    private File storage;

    /** Records what the task reports, in order. */
    static class Reports implements EraseProgressListener {
        final List<String> events = new ArrayList<String>();
        int lastProgress = -1;

        public void onTaskStart() {
            events.add("start");
        }

        public void onProgress(int value) {
            lastProgress = value;
        }

        public void onFinish(boolean showMessageDialog) {
            events.add("finish");
        }

        public void onTaskCancelled() {
            events.add("cancelled");
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        PhoneProviders.install();
    }

    private void rows(Uri uri, String... values) {
        for (String value : values) {
            ContentValues row = new ContentValues();
            row.put("value", value);
            app.getContentResolver().insert(uri, row);
        }
    }

    private int count(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    private static void run(AsyncTask<Void, ?, ?> task) throws Exception {
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.CancellationException cancelled) {
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dataPassEmptiesTheProvidersAndTheStorageAndNothingElse() throws Exception {
        rows(ContactsContract.RawContacts.CONTENT_URI, "Ann", "Bo");
        rows(Telephony.Sms.CONTENT_URI, "hello");
        rows(CallLog.Calls.CONTENT_URI, "5551234567");
        file(new File(storage, "DCIM/Camera"), "a.jpg");
        file(new File(storage, "Documents"), "b.pdf");
        File kept = file(app.getFilesDir(), "settings.txt");

        SdCardEraseTask task = new SdCardEraseTask(app);
        Reports reports = new Reports();
        task.setCallback(reports);
        run(task);

        assertEquals("[start, finish]", reports.events.toString());
        assertEquals(100, reports.lastProgress);
        assertEquals(0, count(ContactsContract.RawContacts.CONTENT_URI));
        assertEquals(0, count(Telephony.Sms.CONTENT_URI));
        assertEquals(0, count(CallLog.Calls.CONTENT_URI));
        assertEquals(0, storage.list().length);
        assertTrue(kept.exists());
    }

    @Test
    public void freeSpacePassFillsWhatTheStorageReportsThenRemovesTheFill() throws Exception {
        ShadowStatFs.registerStats(storage, 100, 10, 10);
        TransferSettings.getInstance().eraseEndTime = 200000L;
        FreeSpaceEraseTask task = new FreeSpaceEraseTask(new Handler(Looper.getMainLooper()));
        Reports reports = new Reports();
        task.setListener(reports);
        run(task);

        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, task.getTotalSize());
        assertEquals(0, task.getRemainingSize());
        assertEquals(100, reports.lastProgress);
        assertEquals("[finish]", reports.events.toString());
        assertEquals(0, storage.list().length);
    }

    @Test
    public void cancelledPassesEraseNothing() throws Exception {
        rows(ContactsContract.RawContacts.CONTENT_URI, "Ann");
        File photo = file(new File(storage, "DCIM"), "a.jpg");
        SdCardEraseTask data = new SdCardEraseTask(app);
        Reports dataReports = new Reports();
        data.setCallback(dataReports);
        data.cancelTask();
        run(data);
        assertEquals("[start, cancelled]", dataReports.events.toString());
        assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI));
        assertTrue(photo.exists());

        ShadowStatFs.registerStats(storage, 100, 10, 10);
        TransferSettings.getInstance().eraseEndTime = 200000L;
        FreeSpaceEraseTask wipe = new FreeSpaceEraseTask(new Handler(Looper.getMainLooper()));
        Reports wipeReports = new Reports();
        wipe.setListener(wipeReports);
        wipe.cancelErase();
        run(wipe);
        assertEquals("[cancelled]", wipeReports.events.toString());
        assertEquals(wipe.getTotalSize(), wipe.getRemainingSize());
        assertFalse(new File(storage, ".erase_fill").exists());
    }
}
