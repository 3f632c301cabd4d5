package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The record of a send, written as SendDataCenter.saveToDb writes it and marked as DataSender
 * marks each file that went, read back as the resend offer and the resend list read it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResendDatabaseTest {
    private ResendDatabase db;
    private final CacheMap<Category, List<SelectableItem>> toSend = new CacheMap<Category, List<SelectableItem>>();
    private final ArrayList<Category> categories = new ArrayList<Category>();

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        db = ResendDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        db.clearAll();
    }

    @After
    public void tearDown() {
        db.close();
        TransferSettings.getInstance().ready = false;
        TransferSettings.getInstance().flashMode = false;
    }

    private void add(Category category, String... paths) {
        List<SelectableItem> items = new ArrayList<SelectableItem>();
        for (String path : paths) {
            items.add(new SelectableFile(path, null, true, null));
        }
        toSend.put(category, items);
        categories.add(category);
    }

    private void record() {
        assertTrue(db.retryInsert(toSend, categories));
        assertTrue(db.insertCategoryCounts(toSend, categories));
    }

    @Test
    public void aCutOffSendLeavesExactlyWhatDidNotArrive() throws Exception {
        File sms = File.createTempFile("sms", ".zip");
        FileOutputStream out = new FileOutputStream(sms);
        out.write(new byte[1234]);
        out.close();
        add(Category.CONTACT, "/c/1", "/c/2");
        add(Category.SMS, sms.getPath());
        add(Category.IMAGE, "/p/a.jpg", "/p/b.jpg", "/p/c.jpg");
        record();

        // The contacts' export file and one photo went before the link dropped.
        db.updateStatus("/export/contacts.vcf", Category.CONTACT, 1);
        db.updateStatus("/p/a.jpg", Category.IMAGE, 1);

        assertTrue(db.isNeedResend());
        assertEquals(Arrays.asList("/p/b.jpg", "/p/c.jpg"), db.getPendingPaths(Category.IMAGE));
        assertEquals(Collections.singletonList("SMS"), db.getPendingPaths(Category.SMS));
        assertTrue(db.getPendingPaths(Category.CONTACT).isEmpty());
        assertEquals(3, db.getSendCount(Category.IMAGE));
        assertEquals(2, db.getFailedCount(Category.IMAGE));
        assertEquals(0, db.getFailedCount(Category.CONTACT));
        // SMS are counted by the size of their one entry, not by entries.
        assertEquals(1234, db.getSendCount(Category.SMS));
    }

    @Test
    public void nothingLeftButDocumentsMeansNoOffer() {
        add(Category.IMAGE, "/p/a.jpg");
        add(Category.DOCUMENT, "/d/a.txt");
        record();
        assertTrue(db.isNeedResend());

        db.updateStatus("/p/a.jpg", Category.IMAGE, 1);
        assertFalse(db.isNeedResend());
        assertEquals(Collections.singletonList("/d/a.txt"), db.getPendingPaths(Category.DOCUMENT));

        db.clearAll();
        assertFalse(db.isNeedResend());
    }

    @Test
    public void flashTransferLeavesAppsOutOfTheRecord() {
        TransferSettings.getInstance().ready = true;
        TransferSettings.getInstance().flashMode = true;
        add(Category.APK, "/a/app.apk");
        add(Category.AUDIO, "/m/song.mp3");
        record();
        assertTrue(db.getPendingPaths(Category.APK).isEmpty());
        assertEquals(Collections.singletonList("/m/song.mp3"), db.getPendingPaths(Category.AUDIO));
    }
}
