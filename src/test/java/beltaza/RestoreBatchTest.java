package beltaza;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The call-log restore writes its rows in batches into the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreBatchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
    }

    private static CallLog2 call(String number, long date, int type) {
        CallLog2 call = new CallLog2();
        call.number = number;
        call.date = date;
        call.type = type;
        call.duration = 42;
        return call;
    }

    private void restoreCallLog(String export) throws Exception {
        final CallLogManager manager = CallLogManager.getInstance();
        final List<CallLog2> read = new ArrayList<CallLog2>();
        manager.parseVCard(new ByteArrayInputStream(export.getBytes("UTF-8")), new CallLogManager.CallLogListener() {
            public void onEntry(CallLog2 entry, int index, int size) {
                read.add(entry);
            }

            public void onEnd() {
                for (CallLog2 entry : read) {
                    manager.insertCallLog(app.getContentResolver(), entry);
                }
                manager.applyPendingOperations(app.getContentResolver());
            }
        });
    }

    @Test
    public void callLogBatchInsertsEachCallOnce() throws Exception {
        RowsProvider calls = Robolectric.setupContentProvider(RowsProvider.class, CallLog.AUTHORITY);
        String export = call("5551234567", 1000L, CallLog.Calls.INCOMING_TYPE).toVCard()
                + call("5559876543", 2000L, CallLog.Calls.OUTGOING_TYPE).toVCard();

        restoreCallLog(export);
        restoreCallLog(export);

        assertEquals(2, calls.rows.size());
        assertEquals("5551234567", calls.rows.get(0).getAsString(CallLog.Calls.NUMBER));
        assertEquals(Long.valueOf(2000L), calls.rows.get(1).getAsLong(CallLog.Calls.DATE));
        assertEquals(Integer.valueOf(CallLog.Calls.OUTGOING_TYPE), calls.rows.get(1).getAsInteger(CallLog.Calls.TYPE));
        assertEquals(Long.valueOf(42L), calls.rows.get(1).getAsLong(CallLog.Calls.DURATION));
    }
}
