package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.provider.CallLog;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

import beltaza.CallLog2;
import beltaza.RecoverStore;
import com.qihoo360.transfer.standin.PhoneProviders;
import beltaza.StorageManager2;

/**
 * The restore screen writes the received call log into the phone and then opens the results.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoringDataActivityTest {

    private static String call(String number, long date) {
        CallLog2 call = new CallLog2();
        call.number = number;
        call.date = date;
        call.type = CallLog.Calls.INCOMING_TYPE;
        call.duration = 30;
        return call.toVCard();
    }

    @Test
    public void restoresTheReceivedCallLogThenShowsTheResults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the storage root and the file provider's roots are cached per JVM; this sandbox has its own
        ReflectionHelpers.setStaticField(StorageManager2.class, "rootPath", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        PhoneProviders.install();
        FileWriter w = new FileWriter(new File(StorageManager2.getExportDir(), "calllogexport"));
        w.write(call("5551234567", 1000L) + call("5559876543", 2000L));
        w.close();
        RecoverStore.getInstance().reset();
        RecoverStore.getInstance().saveTotal(Category.CALLLOG, 2);

        RecoringDataActivity activity = Robolectric.buildActivity(RecoringDataActivity.class).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }

        assertEquals(ReceiveFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, RecoverStore.getInstance().getRecovered(Category.CALLLOG));
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.calllognumber)).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
