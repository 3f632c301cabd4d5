/*
 * Commits parsed contacts to the Android contacts provider through a ContactAccessor and times
 * every commit. readContactId seeds a running id from the first row of the contacts table.
 * commitContact then inserts each contact, stamps it with that id, advances the id and appends the
 * contact to the caller's list when one was supplied. saveSameContacts later matches any queued
 * duplicates against the stored contacts using equals and updates the matches in place. finish
 * releases the accessor.
 */
package beltaza;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Iterator;

public class VCardEntryCommitter implements EntryCommitter {
    public static String TAG = "VCardEntryComitter";
    /**
     * Id stamped on the next inserted contact; it is 0 unless readContactId found a row first.
     */
    private int contactId;
    private ArrayList<Contact> insertedContacts;
    private ArrayList<Contact> sameContacts;
    private final ContactAccessor store;
    private final ContentResolver resolver;
    /**
     * Total milliseconds over all commitContact calls, failed ones included, which logCommitTime
     * reports.
     */
    private long totalCommitTime;

    public VCardEntryCommitter(ContactAccessor contactAccessor, ContentResolver contentResolver, ArrayList<Contact> insertedContacts) {
        this.store = contactAccessor;
        this.resolver = contentResolver;
        // May be null, in which case commitContact does not record insertions.
        this.insertedContacts = insertedContacts;
    }

    @Override
    public void finish() {
        this.store.release();
    }

    @Override
    public void logCommitTime() {
        if (VCardVersion.isTimeLogEnabled()) {
            TransferLog.logError(TAG, String.format("time to commit entries: %d ms", Long.valueOf(this.totalCommitTime)));
        }
    }

    /**
     * Reads only the _id column with no selection or sort, so the first row follows the provider's
     * default order; a null or empty cursor leaves contactId unchanged.
     */
    public void readContactId() {
        Uri contactsUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts");
        String[] projection = {"_id"};
        Cursor cursor = this.resolver.query(contactsUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                this.contactId = cursor.getInt(0);
            }
            cursor.close();
        }
    }

    /**
     * Loads the stored contacts once, then updates the first stored contact equal to each queued
     * duplicate; duplicates with no match are skipped.
     */
    public void saveSameContacts() {
        if (this.sameContacts == null) {
            TransferLog.warn("saveSameContacts", "mSameContacts is null");
            return;
        }
        TransferLog.warn("saveSameContacts", "mSameContacts " + this.sameContacts.size());
        ArrayList<Contact> storedContacts = this.store.getContacts(this.resolver);
        Iterator<Contact> it = this.sameContacts.iterator();
        while (it.hasNext()) {
            Contact sameContact = it.next();
            Contact oldContact = findSameContact(sameContact, storedContacts);
            if (oldContact != null) {
                TransferLog.logError("saveSameContacts", "oldContact =>  " + oldContact.getDefaultRawId() + oldContact.getDisplayName() + "," + oldContact.getPhoneNumbers().get(0).toString());
                this.store.updateContact(this.resolver, sameContact, oldContact);
                ContactAccessor.getInstance().getContactIds(this.resolver);
            }
        }
    }

    @Override
    public int commitContact(Contact contact) {
        // 1 means inserted, -1 means queued as a duplicate, 0 means an exception was caught.
        int result = 1;
        long startTime = System.currentTimeMillis();
        try {
            // Duplicate detection is disabled, so every entry is inserted.
            Contact oldContact = null;
            if (oldContact != null) {
                CommonUtils.log("VCardEntryCommitter", "oldContact=" + oldContact.getDisplayName() + "; newContact=" + contact.getDisplayName());
                if (this.sameContacts == null) {
                    this.sameContacts = new ArrayList<>();
                }
                this.sameContacts.add(contact);
                result = -1;
            } else {
                CommonUtils.log("VCardEntryCommitter", "insert " + contact.getDisplayName());
                this.store.insertContact(this.resolver, contact);
                // The id comes from the local counter, not from insertContact; with contactId 40,
                // three inserts stamp 40, 41 and 42 and leave 43.
                contact.setDefaultRawId(this.contactId);
                this.contactId++;
                if (this.insertedContacts != null) {
                    this.insertedContacts.add(contact);
                }
            }
        } catch (Exception e) {
            TransferLog.logError(TAG, "failed to insert contact: " + e);
            // Clears the batch on the shared accessor instance before reporting the failure as 0.
            ContactAccessor.getInstance().clearBatch();
            result = 0;
        }
        long endTime = System.currentTimeMillis();
        // Runs on every path, so failed attempts also count toward the total.
        this.totalCommitTime += endTime - startTime;
        return result;
    }

    /**
     * Linear scan that returns the first element equal to contact, or null when none matches;
     * contacts must be non-null.
     */
    private Contact findSameContact(Contact contact, ArrayList<Contact> contacts) {
        Iterator<Contact> it = contacts.iterator();
        while (it.hasNext()) {
            Contact candidate = it.next();
            if (contact.equals(candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
