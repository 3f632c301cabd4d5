package beltaza;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Inserts each contact through the shared store and gives it a sequential raw id, starting from
 * the first _id in the contacts table.
 */
public class VCardEntryCommitter implements EntryCommitter {
    public static String TAG = "VCardEntryComitter";
    private int contactId;
    private ArrayList<Contact> insertedContacts;
    private ArrayList<Contact> sameContacts;
    private final ContactAccessor store;
    private final ContentResolver resolver;
    private long totalCommitTime;

    public VCardEntryCommitter(ContactAccessor contactAccessor, ContentResolver contentResolver, ArrayList<Contact> arrayList) {
        this.store = contactAccessor;
        this.resolver = contentResolver;
        this.insertedContacts = arrayList;
    }

    @Override // beltaza.EntryCommitter
    public void finish() {
        this.store.release();
    }

    @Override // beltaza.EntryCommitter
    public void logCommitTime() {
        if (VCardVersion.isTimeLogEnabled()) {
            TransferLog.logError(TAG, String.format("time to commit entries: %d ms", Long.valueOf(this.totalCommitTime)));
        }
    }

    /**
     * Only the first returned row is read; a null cursor or empty table leaves contactId
     * unchanged, initially 0.
     */
    public void readContactId() {
        Uri withAppendedPath = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts");
        String[] strArr = {"_id"};
        Cursor query = this.resolver.query(withAppendedPath, strArr, null, null, null);
        if (query != null) {
            if (query.moveToNext()) {
                this.contactId = query.getInt(0);
            }
            query.close();
        }
    }

    /**
     * Applies queued duplicates: each is matched by equals against stored contacts and committed
     * per match; unmatched ones are skipped.
     */
    public void saveSameContacts() {
        if (this.sameContacts == null) {
            TransferLog.warn("saveSameContacts", "mSameContacts is null");
            return;
        }
        TransferLog.warn("saveSameContacts", "mSameContacts " + this.sameContacts.size());
        ArrayList<Contact> contactIds = this.store.getContacts(this.resolver);
        Iterator<Contact> it = this.sameContacts.iterator();
        while (it.hasNext()) {
            Contact next = it.next();
            Contact findSameContact = findSameContact(next, contactIds);
            if (findSameContact != null) {
                TransferLog.logError("saveSameContacts", "oldContact =>  " + findSameContact.getDefaultRawId() + findSameContact.getDisplayName() + "," + findSameContact.getPhoneNumbers().get(0).toString());
                this.store.updateContact(this.resolver, next, findSameContact);
                ContactAccessor.getInstance().getContactIds(this.resolver);
            }
        }
    }

    @Override // beltaza.EntryCommitter
    public int commitContact(Contact contact) {
        int i = 1;
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // Duplicate detection is disabled, so every entry is inserted.
            Contact findSameContact = null;
            if (findSameContact != null) {
                CommonUtils.log("VCardEntryCommitter", "oldContact=" + findSameContact.getDisplayName() + "; newContact=" + contact.getDisplayName());
                if (this.sameContacts == null) {
                    this.sameContacts = new ArrayList<>();
                }
                this.sameContacts.add(contact);
                i = -1;
            } else {
                CommonUtils.log("VCardEntryCommitter", "insert " + contact.getDisplayName());
                this.store.insertContact(this.resolver, contact);
                // Ids are assigned locally, not read back: if the first _id was 40, the next
                // inserts get 40, 41, 42.
                contact.setDefaultRawId(this.contactId);
                this.contactId++;
                // A null list means inserts are not recorded.
                if (this.insertedContacts != null) {
                    this.insertedContacts.add(contact);
                }
            }
        } catch (Exception e) {
            TransferLog.logError(TAG, "failed to insert contact: " + e);
            ContactAccessor.getInstance().clearBatch();
            i = 0;
        }
        // Time is summed across calls, including failed ones.
        long currentTimeMillis2 = System.currentTimeMillis();
        long j = this.totalCommitTime;
        this.totalCommitTime = (currentTimeMillis2 - currentTimeMillis) + j;
        return i;
    }

    private Contact findSameContact(Contact contact, ArrayList<Contact> arrayList) {
        Iterator<Contact> it = arrayList.iterator();
        while (it.hasNext()) {
            Contact next = it.next();
            if (contact.equals(next)) {
                return next;
            }
        }
        return null;
    }
}
