/*
 * Reads, deduplicates, deletes and restores device SMS through the platform Telephony content
 * provider. scanSms walks the SMS table in thread order and hands each row, filled by readMessage,
 * to a ProgressListener. loadMessageKeys and isNewMessage share one key, the MD5 hex of date
 * followed by address, so callers can skip messages already stored. saveSms turns each message
 * into an insert via addSmsOperation and applies them as one batch. Static initializers look up a
 * thread-id method by reflection and probe the SMS provider; the probe result decides whether
 * thread lookup and completion broadcasts happen.
 */
package beltaza;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

@SuppressLint("NewApi")
public class SmsHelper {

    private static final boolean debugEnabled = DebugFlags.enabled;

    /**
     * Lazily created shared instance, assigned only inside the synchronized getInstance.
     */
    private static SmsHelper instance = null;

    private Holder state = null;

    /**
     * Telephony.Threads.getOrCreateThreadId(Context, String) found by reflection; stays null if
     * the lookup fails, and addSmsOperation then skips that fallback.
     */
    private static Method getOrCreateThreadIdMethod = null;

    /**
     * One argument array reused by every reflective call; each call overwrites both slots before
     * invoking.
     */
    private static final Object[] reflectArgs = new Object[2];

    /**
     * Set at class load by canReadSms; when false, addSmsOperation skips the batch thread-id query
     * and saveSms sends no broadcasts.
     */
    public static boolean smsReadable = false;
    static {
        // Finds Threads among the public nested classes of Telephony, so the method is obtained at
        // run time rather than linked directly.
        String name = "android.provider.Telephony";
        Class<?>[] info = new Class<?>[] { Context.class, String.class };
        try {
            Class<?> cls = Class.forName(name);
            Class<?> classes[] = cls.getClasses();
            Class<?> clazz = null;
            for (Class<?> clz : classes) {
                if (clz.equals(Telephony.Threads.class)) {
                    clazz = clz;
                }
            }
            if (clazz != null) {
                getOrCreateThreadIdMethod = clazz.getMethod(
                        "getOrCreateThreadId", info);
                getOrCreateThreadIdMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            // Lookup failures are only printed; the method field stays null.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates SmsHelperExt at API level 5 (ECLAIR) and above, so readMessage also reads locked,
     * error_code and seen; lower levels get this base class.
     */
    public static synchronized SmsHelper getInstance() {
        if (instance == null) {
            int ver = Integer.parseInt(Build.VERSION.SDK);
            if (ver < Build.VERSION_CODES.ECLAIR) {
                instance = new SmsHelper();
            } else {
                instance = new SmsHelperExt();
            }
        }
        return instance;
    }

    static {
        // Static initializers run in textual order, so this probe runs after the reflection block;
        // a null context throws inside canReadSms's try and leaves the flag false.
        smsReadable = canReadSms(AppContext.getContext());

    }

    public static class Holder {
    }

    /**
     * Callbacks from scanSms: onStart once with the row count, onMessage per row, onComplete after
     * the last row; none fire when the query returns a null cursor.
     */
    public static interface ProgressListener {

        void onStart(int total);

        void onMessage(SmsMessage sms, int index, int total);

        void onComplete();
    }

    public void scanSms(ProgressListener listener, ContentResolver r) {
        // Read every message and report progress to the listener.
        if (r != null) {
            // Incremented before each callback, so onMessage sees 1 for the first row and total
            // for the last.
            int index = 0;
            int total = 0;
            Cursor cursor = null;
            try {
                // Null projection returns every column, which readMessage needs; ordering by
                // thread_id delivers each conversation's messages together.
                cursor = r.query(Telephony.Sms.CONTENT_URI, null, null, null,
                        "thread_id ASC");
                if (cursor != null) {
                    total = cursor.getCount();
                    if (listener != null) {
                        listener.onStart(total);
                    }
                    while (cursor.moveToNext()) {
                        index++;
                        // A fresh object per row, so objects handed to earlier onMessage calls are
                        // not overwritten.
                        SmsMessage sms = new SmsMessage();
                        sms = readMessage(r, sms, cursor, true);
                        if (listener != null) {
                            listener.onMessage(sms, index, total);
                        }
                    }

                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            } finally {
                // Runs even if a listener callback throws, so the cursor is always released.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Deletes SMS rows, then MMS rows, and returns the sum. If the second delete throws, the
     * exception is swallowed and the first count is kept, e.g. 12 SMS deleted then an MMS failure
     * returns 12; a null resolver returns 0.
     */
    public int deleteAllSms(ContentResolver r) {
        int count = 0;

        try {
            count = r.delete(Telephony.Sms.CONTENT_URI, "_id!=-1", null);
            count = count + r.delete(Telephony.Mms.CONTENT_URI, "_id!=-1", null);

        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Copies columns from the cursor's current row into sms and returns that same object. A column
     * missing from the cursor is skipped and its field keeps its prior value, so partial
     * projections work. Core fields are always read; person through service_center only when
     * includeDetails is true. The mode column fills sms.from.
     */
    public SmsMessage readMessage(ContentResolver r, SmsMessage sms,
            Cursor cursor, boolean includeDetails) {
        int columnIndex = -1;
        if ((columnIndex = cursor.getColumnIndex("_id")) >= 0) {
            sms.id = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("thread_id")) >= 0) {
            sms.threadId = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("address")) >= 0) {
            sms.address = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("date")) >= 0) {
            sms.date = cursor.getLong(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("read")) >= 0) {
            sms.read = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("type")) >= 0) {
            sms.type = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("body")) >= 0) {
            sms.body = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("mode")) >= 0) {
            sms.from = cursor.getString(columnIndex);
        }

        // if there is no address , resolve the address.
        if (sms.type == 3 && TextUtils.isEmpty(sms.address)) {
            // Depends on threadId read above; placed before the includeDetails return so rows of
            // type 3 with an empty address are resolved in both modes.
            resolveAddress(sms, r);
        }

        // Callers wanting only core fields stop here.
        if (!includeDetails) {
            return sms;
        }
        if ((columnIndex = cursor.getColumnIndex("person")) >= 0) {
            sms.person = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("protocol")) >= 0) {
            sms.protocol = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("status")) >= 0) {
            sms.status = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("reply_path_present")) >= 0) {
            sms.replyPathPresent = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("subject")) >= 0) {
            sms.subject = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("service_center")) >= 0) {
            sms.serviceCenter = cursor.getString(columnIndex);
        }

        return sms;
    }

    /**
     * Builds the same key as loadMessageKeys and returns true when it is absent from the set. The
     * body is not part of the key, so two messages from one address with equal dates count as one.
     * A null address becomes the text "null" in both places, so such keys still match.
     */
    public Boolean isNewMessage(Context context, SmsMessage sms,
            LinkedHashSet<String> smsHashes) {
        String key = sms.date + sms.address;
        String md5Hex = CommonUtils.md5HexOf(key);
        return smsHashes.contains(md5Hex) ? false : true;
    }

    /**
     * Joins non-null elements with "-": {"555", "7"} gives "555-7". Later elements always get a
     * leading dash, so {null, "7"} gives "-7"; a null or empty array gives "".
     */
    private String joinArgs(Object objs[]) {
        if (objs == null || objs.length == 0)
            return "";

        StringBuffer builder = new StringBuffer();

        if (objs[0] != null) {
            builder.append(objs[0].toString());
        }

        for (int i = 1; i < objs.length; i++) {
            if (objs[i] != null) {
                builder.append("-").append(objs[i].toString());
            }
        }
        return builder.toString();
    }

    /**
     * Example: ("", 0) gives "-0", since the empty first element is still appended.
     */
    private String buildKey(String address, int threadId) {
        return joinArgs(new String[] { address, Integer.toString(threadId) });
    }

    /**
     * A null targetMap yields an insert; otherwise an update of the row with messageId, or null
     * when messageId is -1. addSmsOperation passes a null map, so it always gets an insert.
     */
    private ContentProviderOperation.Builder buildWriteOperation(
            long messageId,
            String key,
            CacheMap<String, List<Integer>> targetMap,
            List<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = null;
        if (targetMap == null) {
            // Insert a new message.
            builder = ContentProviderOperation
                    .newInsert(Telephony.Sms.CONTENT_URI);
        } else if (messageId != -1) {
            final Uri uri = ContentUris.withAppendedId(
                    Telephony.Sms.CONTENT_URI, messageId);
            builder = ContentProviderOperation.newUpdate(uri);
        }
        return builder;
    }

    /**
     * Add the message to the insertion queue.
     */
    private void addSmsOperation(SmsMessage sms, android.content.Context context,
            CacheMap<String, List<Integer>> targetMap,
            List<ContentProviderOperation> operations) {

        String key = buildKey("", 0);
        Cursor c = null;
        // Zero means no thread found yet; the batch query or the reflective call below may fill
        // it.
        long threadId = 0;

        if (smsReadable) {
            try {
                // Builds a batchGetThreadId query on the mms-sms provider with one recipient
                // parameter per address.
                Uri.Builder uriBuilder = Uri.parse(
                        "content://mms-sms/batchGetThreadId").buildUpon();
                if (TextUtils.isEmpty(sms.address)) {
                    // An empty or null address is sent as the single recipient "Unknown".
                    uriBuilder.appendQueryParameter("recipient", "Unknown");
                } else if (sms.address.contains(",")
                        || sms.address.contains(";")) {
                    // Commas become semicolons so both separators split alike, e.g. "111,222;333"
                    // yields three recipients.
                    String[] addresses = sms.address.replaceAll(",", ";").split(
                            ";");

                    for (int i = 0; i < addresses.length; i++) {
                        uriBuilder.appendQueryParameter("recipient",
                                addresses[i]);

                    }
                } else {
                    uriBuilder.appendQueryParameter("recipient", sms.address);
                }

                Uri uri = uriBuilder.build();
                c = context.getContentResolver().query(uri,
                        new String[] { "_id" }, null, null, null);

                if (c != null) {
                    // When several rows come back, the last one's id is kept.
                    while (c.moveToNext()) {
                        threadId = c.getLong(0);
                    }
                }

            } catch (Exception e) {
                // Any failure is printed and threadId stays 0, leaving the reflective fallback to
                // try.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // Null map makes this an insert, so sms.id is not used as a target row.
        ContentProviderOperation.Builder builder = buildWriteOperation(
                sms.id, key, null, operations);

        // Only an operation queued into an empty list, the first of a batch, is marked
        // yield-allowed.
        if (operations.size() == 0) {
            builder.withYieldAllowed(true);
        }

        String address = sms.address;
        // A null or empty address, subject or body is written as an empty string rather than left
        // unset.
        if (!TextUtils.isEmpty(address)) {
            builder.withValue(Telephony.Sms.ADDRESS, address);
        } else {
            builder.withValue(Telephony.Sms.ADDRESS, "");
        }

        builder.withValue(Telephony.Sms.DATE, sms.date)
                .withValue(Telephony.Sms.PROTOCOL, sms.protocol)
                .withValue(Telephony.Sms.READ, sms.read)
                .withValue(Telephony.Sms.STATUS, sms.status)
                .withValue(Telephony.Sms.TYPE, sms.type);

        String subject = sms.subject;

        if (!TextUtils.isEmpty(subject)) {
            builder.withValue(Telephony.Sms.SUBJECT, subject);
        } else {
            builder.withValue(Telephony.Sms.SUBJECT, "");
        }

        String body = sms.body;
        if (!TextUtils.isEmpty(body)) {
            builder.withValue(Telephony.Sms.BODY, body);
        } else {
            builder.withValue(Telephony.Sms.BODY, "");
        }

        // Fallback when the batch query was skipped or found nothing; needs a non-null address and
        // the reflected method. Access and argument errors are swallowed silently, target
        // exceptions are printed, and either way threadId stays 0.
        if (threadId == 0 && address != null && getOrCreateThreadIdMethod != null) {

            reflectArgs[0] = context;
            reflectArgs[1] = address;
            try {
                threadId = (Long)getOrCreateThreadIdMethod.invoke(null, reflectArgs);
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Always written, so a message whose thread could not be found is queued with thread 0.
        builder.withValue(Telephony.Sms.THREAD_ID, threadId);

        operations.add(builder.build());
    }

    /**
     * Query the iteminfoid field of sms database to validate whether it can
     * execute db operation(read/insert/replace/delete) and know the sms db in
     * phone exists.
     * 
     * @return <code>false</code> - the sms db can't execute db operation.
     *         <code>true</code> - the sms db can execute db operation.
     */
    public static boolean canReadSms(Context ctx) {
        // query sms
        Uri uri = Uri.parse("content://sms");
        Cursor c = null;
        // Only whether the query throws matters: a returned cursor or a null cursor both lead to
        // true, any exception to false; the cursor is closed in every case.
        try {
            c = ctx.getContentResolver()
                    .query(uri, new String[] {
                        "iteminfoId"
                    }, null, null, null);
            if (null != c) {
                return true;
            }

        } catch (Exception e) {
            TransferLog.logInfo("SmsDataAccessor", "query sms iteminfoid error: ");
            return false;

        } finally {
            if (null != c) {
                c.close();
            }
        }

        return true;
    }

    /**
     * Hashes date followed by address for every SMS row into a set keyed like isNewMessage.
     * Returns null only when r is null; if the query or iteration throws, the error is logged and
     * the keys gathered so far are returned.
     */
    public LinkedHashSet<String> loadMessageKeys(ContentResolver r) {
        if (r != null) {
            LinkedHashSet<String> smsHashes = new LinkedHashSet<String>();
            try {

                Cursor c = r.query(Telephony.Sms.CONTENT_URI, new String[] {
                        Telephony.Sms.DATE, Telephony.Sms.ADDRESS, Telephony.Sms.BODY
                }, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            long date = c.getLong(0);
                            String address = c.getString(1);
                            smsHashes.add(CommonUtils.md5HexOf(date + address));
                        } while (c.moveToNext());
                    }
                    c.close();
                }

            } catch (Exception e) {
                TransferLog.logInfo("sms permission", "  " + e.getMessage());
            }

            return smsHashes;
        }
        return null;
    }

    /**
     * Resolve the address of the message from the recipient of its thread.
     */
    private SmsMessage resolveAddress(SmsMessage msg, ContentResolver r) {
        // Returns msg unchanged when it is null or has no positive thread id.
        if (msg == null || msg.threadId <= 0)
            return msg;

        long rid = 0;
        // Two lookups: the threads table with simple=true gives the thread's recipient_ids, then
        // canonical-address/<id> on the mms-sms provider gives the number.
        final Uri RECIPIENT_ADDRESS_BASE = Telephony.Threads.CONTENT_URI.buildUpon()
                .appendQueryParameter("simple", "true").build();
        final Cursor cursor = r.query(
                RECIPIENT_ADDRESS_BASE,
                new String[] {
                    "recipient_ids"
                },
                "_id=" + msg.threadId,
                null,
                null
                );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String recipientId = cursor.getString(0);
                try {
                    // Only a single numeric id parses; a list such as "4 9" or a null value
                    // throws, leaves rid at 0 and skips the second lookup.
                    rid = Long.parseLong(recipientId);
                } catch (NumberFormatException e) {
                    CommonUtils.logLevel("SmsDataAccessor", "Bad recipient ID = "
                            + recipientId, 0);
                }
            }
            cursor.close();
        }

        if (rid > 0) {
            String number = null;
            final Uri u = Telephony.MmsSms.CONTENT_URI.buildUpon()
                    .appendPath("canonical-address").appendPath(Long.toString(rid)).build();
            final Cursor c = r.query(u, new String[] {
                "address"
            }, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    number = c.getString(0);
                    // The address is overwritten only when the canonical-address row exists.
                    msg.address = number;
                }
                c.close();
            }
        }

        return msg;
    }

    /**
     * Queues one insert per message and applies them in one batch on the SMS authority. Returns
     * one code per result, 0 when the provider gave back a uri and -1 otherwise; an empty input
     * yields an empty list without a batch call. Any batch exception returns null, and one whose
     * text contains "not allow" also sets RecoverManager.smsPermissionDenied.
     */
    public ArrayList<Integer> saveSms(Context context, List<SmsMessage> messages) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (SmsMessage sms : messages) {
            addSmsOperation(sms, context, null, operations);
        }
        ArrayList<Integer> codes = null;
        try {
            codes = new ArrayList<Integer>();
            if (operations.size() > 0) {
                ContentProviderResult[] crs = context.getContentResolver()
                        .applyBatch(Telephony.Sms.CONTENT_URI.getAuthority(),
                                operations);
                for (ContentProviderResult cr : crs) {
                    int res = cr.uri != null ? 0 : -1;
                    codes.add(res);
                }
            }

        } catch (Exception e) {
            TransferLog.logInfo("SMS permission", "  " + e);

            if (e.toString().contains("not allow")) {
                RecoverManager.smsPermissionDenied = true;
            }
            return null;

        } finally {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            operations.clear();

            // Runs from finally, so both completion broadcasts go out after success or failure,
            // but only when the provider was readable at class load.
            if (smsReadable) {
                Intent intent1 = new Intent("com.yulong.android.backup.recovercomplete");
                intent1.putExtra("application", "sms");
                Intent intent2 = new Intent("com.yulong.android.backup.SMSMMS_recovercomplete");
                intent2.putExtra("application", "sms");
                Context c = AppContext.getContext();
                c.sendBroadcast(intent1);
                c.sendBroadcast(intent2);
            }
        }
        return codes;
    }

}
