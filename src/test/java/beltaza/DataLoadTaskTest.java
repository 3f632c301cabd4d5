package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.Telephony;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.standin.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The old phone reads what it has before the choose screen shows the counts.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoadTaskTest {

    @Test
    public void everyCategoryIsReadAndTheRecordsAreExported() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContext.setBaseContext(app);
        TransferFacade.getInstance().clearData();
        PhoneProviders.install();
        for (int i = 0; i < 2; i++) {
            ContentValues row = new ContentValues();
            row.put(Telephony.Sms.ADDRESS, "10086");
            row.put(Telephony.Sms.DATE, 1000L + i);
            row.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
            row.put(Telephony.Sms.BODY, "balance " + i);
            app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, row);
        }
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "10086");
        call.put(CallLog.Calls.DATE, 5000L);
        call.put(CallLog.Calls.DURATION, 60);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        final List<String> loaded = new ArrayList<String>();
        DataLoadTask task = new DataLoadTask(app);
        task.setCallback(new DataLoadTask.LoadCallback() {
            public void onCategoryLoaded(Category category) {
                loaded.add(category.toString());
            }

            public void onLoadFinished() {
                loaded.add("finished");
            }
        });

        task.doInBackground();

        assertEquals("[DOCUMENT, AUDIO, VIDEO, IMAGE, CALLLOG, CONTACT, SMS, APK, OTHER, finished]", loaded.toString());
        DataSource source = TransferFacade.getInstance().getDataProvider();
        assertEquals(2, source.getSmsCount(app));
        assertEquals(1, source.getCallLogCount(app));
        File callLogExport = new File(StorageManager2.getExportDir(), "calllogexport");
        assertTrue(callLogExport.length() > 0);
        assertEquals(callLogExport.length(), SendDataCenter.getInstance().getSize(Category.CALLLOG));
        assertTrue(new File(CommonUtils.getCacheDir(app), "mmssmsexport.zip").length() > 0);
    }
}
