/*
 * Extends readMessage for API level 5 and above, where getInstance selects this class, by reading
 * locked, error_code and seen after the base columns.
 */
package beltaza;

import android.content.ContentResolver;
import android.database.Cursor;

public class SmsHelperExt extends SmsHelper {
    @Override
    public SmsMessage readMessage(ContentResolver r, SmsMessage sms,
            Cursor cursor, boolean includeDetails) {
        // Fills sms in place, so the return value is not needed; the extra columns are read only
        // when includeDetails is true.
        super.readMessage(r, sms, cursor, includeDetails);
        if (!includeDetails) {
            return sms;
        }

        int columnIndex = -1;
        if ((columnIndex = cursor.getColumnIndex("locked")) >= 0) {
            sms.locked = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("error_code")) >= 0) {
            sms.errorCode = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("seen")) >= 0) {
            sms.seen = cursor.getInt(columnIndex);
        }

        return sms;
    }
}
