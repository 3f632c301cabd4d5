package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.Telephony;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.standin.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The old phone exports its SMS and call log as the send does (DataSource, DataSender); the files
 * land in the new phone's export folder and RecoverManager writes them into its providers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportRestoreTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContext.setBaseContext(app);
        TransferFacade.getInstance().clearData();
        SendDataCenter.getInstance().resetOnExit();
        PhoneProviders.install();
        // the user made this app the default SMS app when the restore asked
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    private void addSms(int thread, String address, long date, int type, String body) {
        ContentValues row = new ContentValues();
        row.put(Telephony.Sms.THREAD_ID, thread);
        row.put(Telephony.Sms.ADDRESS, address);
        row.put(Telephony.Sms.DATE, date);
        row.put(Telephony.Sms.TYPE, type);
        row.put(Telephony.Sms.BODY, body);
        row.put(Telephony.Sms.READ, 1);
        app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, row);
    }

    private void addCall(String number, long date, int type, long duration) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.DATE, date);
        row.put(CallLog.Calls.TYPE, type);
        row.put(CallLog.Calls.DURATION, duration);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    /** The old phone's send makes its export files; they arrive in the export folder. */
    private void exportAndDeliver() throws Exception {
        SendDataCenter center = SendDataCenter.getInstance();
        center.addSms(app);
        center.addCallLogs(app);
        DataSender sender = new DataSender(app);
        sender.addFiles(Category.SMS, center.getData(Category.SMS));
        sender.addFiles(Category.CALLLOG, center.getData(Category.CALLLOG));
        for (String name : new String[]{"mmssmsexport.zip", "calllogexport"}) {
            Files.copy(new File(CommonUtils.getCacheDir(app), name).toPath(),
                    new File(StorageManager2.getExportDir(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private RecoverManager restore() throws Exception {
        RecoverManager manager = new RecoverManager(app);
        // the restore screen's listener
        manager.setListener(new RecoverManager.RecoverListener() {
            public void onProgress(int total, int progress, Category active, int count, int current, String name) {
            }

            public void onComplete() {
            }

            public void onStart() {
            }
        });
        manager.recoverAll();
        long end = System.currentTimeMillis() + 20000;
        while (!manager.finished) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("restore timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private List<String> column(Uri uri, String name) {
        List<String> values = new ArrayList<String>();
        try (Cursor c = app.getContentResolver().query(uri, new String[] {name}, null, null, "date")) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    @Test
    public void smsAndCallLogComeBackOnceOnAnEmptyPhone() throws Exception {
        addSms(1, "5551234567", 1000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "hello");
        addSms(1, "5551234567", 2000L, Telephony.Sms.MESSAGE_TYPE_SENT, "你好");
        addSms(2, "10086", 3000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "balance");
        addCall("5551234567", 1500L, CallLog.Calls.INCOMING_TYPE, 42);
        addCall("10086", 2500L, CallLog.Calls.OUTGOING_TYPE, 7);
        List<String> bodies = column(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY);
        exportAndDeliver();
        app.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
        app.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        RecoverStore.getInstance().saveTotal(Category.SMS, 3);
        RecoverStore.getInstance().saveTotal(Category.CALLLOG, 2);

        RecoverManager manager = restore();

        assertEquals(3, manager.getRecoveredCount(Category.SMS));
        assertEquals(2, manager.getRecoveredCount(Category.CALLLOG));
        assertEquals(bodies, column(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY));
        assertEquals("[5551234567, 5551234567, 10086]", column(Telephony.Sms.CONTENT_URI, Telephony.Sms.ADDRESS).toString());
        assertEquals("[1000, 2000, 3000]", column(Telephony.Sms.CONTENT_URI, Telephony.Sms.DATE).toString());
        assertEquals("[1, 2, 1]", column(Telephony.Sms.CONTENT_URI, Telephony.Sms.TYPE).toString());
        assertEquals("[5551234567, 10086]", column(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER).toString());
        assertEquals("[42, 7]", column(CallLog.Calls.CONTENT_URI, CallLog.Calls.DURATION).toString());

        exportAndDeliver();
        restore();
        assertEquals(3, column(Telephony.Sms.CONTENT_URI, "_id").size());
        assertEquals(2, column(CallLog.Calls.CONTENT_URI, "_id").size());
    }

    /** The value of column in the data row of that mimetype. */
    private String data(String mimetype, String column) {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {column},
                ContactsContract.Data.MIMETYPE + " = ?", new String[] {mimetype}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void contactsComeBackFieldByField() throws Exception {
        Contact ann = new Contact();
        ann.setFirstName("Ann");
        ann.setLastName("Lee");
        ann.setDisplayName("Ann Lee");
        ContactDataItem phone = new ContactDataItem();
        phone.setType(Phone.TYPE_MOBILE);
        phone.setNumber("5551234567");
        ann.setPhoneNumbers(new ArrayList<ContactDataItem>(Arrays.asList(phone)));
        EmailEntry email = new EmailEntry();
        email.setType(Email.TYPE_WORK);
        email.setAddress("ann@example.com");
        ann.setEmails(new ArrayList<EmailEntry>(Arrays.asList(email)));
        Address address = new Address();
        address.setType(StructuredPostal.TYPE_HOME);
        address.setStreet("1 Main St");
        address.setCity("Springfield");
        address.setPostcode("12345");
        ann.setAddresses(new ArrayList<Address>(Arrays.asList(address)));
        Company company = new Company();
        company.setCompanyName("Acme");
        company.setJobTitle("Engineer");
        ann.setCompanies(new ArrayList<Company>(Arrays.asList(company)));
        new DataSender(app).addFiles(Category.CONTACT, new ArrayList<SelectableItem>(Arrays.asList(ann)));
        Files.copy(new File(CommonUtils.getCacheDir(app), "contactexport").toPath(),
                new File(StorageManager2.getExportDir(), "contactexport").toPath(), StandardCopyOption.REPLACE_EXISTING);
        RecoverStore.getInstance().saveTotal(Category.CONTACT, 1);

        assertEquals(1, restore().getRecoveredCount(Category.CONTACT));

        assertEquals("Ann", data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals("Lee", data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals("5551234567", data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER).replaceAll("[^0-9]", ""));
        assertEquals(String.valueOf(Phone.TYPE_MOBILE), data(Phone.CONTENT_ITEM_TYPE, Phone.TYPE));
        assertEquals("ann@example.com", data(Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
        assertEquals(String.valueOf(Email.TYPE_WORK), data(Email.CONTENT_ITEM_TYPE, Email.TYPE));
        assertEquals("1 Main St", data(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET));
        assertEquals("Springfield", data(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));
        assertEquals("12345", data(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.POSTCODE));
        assertEquals("Acme", data(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
        assertEquals("Engineer", data(Organization.CONTENT_ITEM_TYPE, Organization.TITLE));
    }

    @Test
    public void brokenExportFilesEndAsFailed() throws Exception {
        for (String name : new String[]{"mmssmsexport.zip", "contactexport"}) {
            FileOutputStream out = new FileOutputStream(new File(StorageManager2.getExportDir(), name));
            out.write("BEGIN:VCARD\r\nbroken".getBytes("UTF-8"));
            out.close();
        }
        RecoverStore.getInstance().saveTotal(Category.CONTACT, 1);
        RecoverStore.getInstance().saveTotal(Category.SMS, 1);
        RecoverManager manager = restore();
        assertEquals(-1, manager.getRecoveredCount(Category.SMS));
        assertEquals(-1, manager.getRecoveredCount(Category.CONTACT));
        assertTrue(column(Telephony.Sms.CONTENT_URI, "_id").isEmpty());
        assertTrue(!new File(StorageManager2.getExportDir(), "mmssmsexport.zip").exists());
    }
}
