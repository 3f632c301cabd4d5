package beltaza;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

/**
 * Raw contact lookups.
 */
public class RawContactUtils {

    /**
     * The aggregate contact id of a raw contact, or -1 when the raw contact is not found.
     */
    public static long getContactId(final ContentResolver resolver, final long rawContactId) {
        long contactId = -1;
        final Cursor cursor = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                new String[]{RawContacts.CONTACT_ID}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return contactId;
    }
}
