package beltaza;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SMS batch that the export writes and the restore reads.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreBatchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
    }

    @Test
    public void smsBatchKeepsTheFieldsAndResumesAtTheGivenIndex() throws Exception {
        SmsBatchBuffer batch = new SmsBatchBuffer(app);
        batch.startBatch(3);
        for (int i = 0; i < 3; i++) {
            SmsMessage sms = new SmsMessage();
            sms.address = "555000" + i;
            sms.date = 1000L + i;
            sms.type = 1 + i % 2;
            sms.body = "短信 " + i;
            sms.read = i == 2 ? 0 : 1;
            sms.status = i == 2 ? 32 : -1;
            batch.addMessage(sms);
        }
        byte[] data = batch.getSerializedData(true);
        final List<SmsMessage> read = new ArrayList<SmsMessage>();
        SmsBatchBuffer.SmsParseListener listener = new SmsBatchBuffer.SmsParseListener() {
            public boolean onMessageParsed(SmsMessage msg, int index, int count) {
                read.add(msg);
                return false;
            }

            public boolean onParseError(SmsMessage msg, int index, int count) {
                return true;
            }
        };

        assertEquals(3, new SmsBatchBuffer(app).parseBytes(data, 1, listener));
        assertEquals(2, read.size());
        SmsMessage last = read.get(1);
        assertEquals("5550002", last.address);
        assertEquals(1002L, last.date);
        assertEquals(1, last.type);
        assertEquals("短信 2", last.body);
        assertEquals(0, last.read);
        assertEquals(32, last.status);
        assertEquals(1, read.get(0).read);
        assertEquals(-1, read.get(0).status);
        assertEquals(-1, new SmsBatchBuffer(app).parseBytes("not a batch".getBytes("UTF-8"), 0, listener));
    }

    @Test
    public void resumeAfterLongMessagesKeepsAnOutboxMessage() throws Exception {
        SmsBatchBuffer batch = new SmsBatchBuffer(app);
        batch.startBatch(4);
        char[] text = new char[3000];
        Arrays.fill(text, 'x');
        for (int i = 0; i < 4; i++) {
            SmsMessage sms = new SmsMessage();
            sms.address = "555000" + i;
            sms.type = i == 3 ? 4 : 1;
            sms.body = i == 3 ? "outbox" : new String(text);
            batch.addMessage(sms);
        }
        final List<SmsMessage> read = new ArrayList<SmsMessage>();
        new SmsBatchBuffer(app).parseBytes(batch.getSerializedData(true), 3, new SmsBatchBuffer.SmsParseListener() {
            public boolean onMessageParsed(SmsMessage msg, int index, int count) {
                read.add(msg);
                return false;
            }

            public boolean onParseError(SmsMessage msg, int index, int count) {
                return true;
            }
        });

        assertEquals(1, read.size());
        assertEquals("5550003", read.get(0).address);
        assertEquals("outbox", read.get(0).body);
        assertEquals(4, read.get(0).type);
    }
}
