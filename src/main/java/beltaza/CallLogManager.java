/*
 * Reads the device call log, or text in a CALLLOG block format, into CallLog2 entries passed one
 * by one to a CallLogListener. It writes entries back by queueing insert operations that
 * applyPendingOperations runs as one batch. A static initializer, run when the class loads,
 * decides whether inserts use fallback type handling and builds the date-only WHERE clause used
 * for duplicate checks. The expected order is insertCallLog for each entry, then
 * applyPendingOperations, which empties the queue whatever the outcome. duplicateCount is a static
 * counter shared by all callers and is only incremented here.
 */
package beltaza;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 通讯记录管理
 */
public class CallLogManager {

    /**
     * 单例
     */
    private static CallLogManager instance = null;
    /**
     * 批量添加数据集
     */
    private final ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();

    private static boolean hasSmsProvider = false;
    private static boolean useInsertFallback = false;
    static int duplicateCount = 0;
    static String dateWhereClause = null;

    static {
        // Fallback handling is on when no SMS provider is found or on API 20 (KITKAT_WATCH) and
        // above. It is off only below API 20 with a provider present.
        hasSmsProvider = isSmsProviderAvailable(AppContext.getContext());

        if (!hasSmsProvider) {
            useInsertFallback = true;
        } else if (hasSmsProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            useInsertFallback = true;
        }
        duplicateCount = 0;
        dateWhereClause = null;
        StringBuilder sb = new StringBuilder();
        sb.append(CallLog.Calls.DATE).append("=?");
        dateWhereClause = sb.toString();
    }

    public static CallLogManager getInstance() {
        if (instance == null) {
            instance = new CallLogManager();
        }
        return instance;
    }

    /**
     * Returns the live queue itself, so changes made through it affect the next batch.
     */
    public ArrayList<ContentProviderOperation> getPendingOperations() {
        return pendingOperations;
    }

    /**
     * 读取通讯记录
     *
     * @param contentResolver 上下文解析器
     * @param listener        监听器
     */
    public void readCallLog(ContentResolver contentResolver, CallLogListener listener) {
        // Entries arrive newest first, since the default sort is by date descending. index runs
        // from 1 to the cursor count, so listener.onEntry sees (1, n) up to (n, n).
        int ordinal = 1;
        String[] projected = new String[]{
                CallLog.Calls._ID,//id
                CallLog.Calls.CACHED_NUMBER_TYPE, //号码类型
                CallLog.Calls.NEW, //是否是新记录
                CallLog.Calls.DURATION, //通话时长
                CallLog.Calls.CACHED_NUMBER_LABEL,//号码标签
                CallLog.Calls.CACHED_NAME,//name
                CallLog.Calls.NUMBER,//number
                CallLog.Calls.TYPE,//通话类型
                CallLog.Calls.DATE//时间
        };

        Cursor cur = null;
        try {
            cur = contentResolver.query(CallLog.Calls.CONTENT_URI, projected,
                    null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cur == null) {
                // A null cursor ends the read without any callback; this method never calls onEnd,
                // unlike parseVCard.
                return;
            }
            int size = cur.getCount();
            while (cur.moveToNext()) {
                listener.onEntry(CallLog2.fromCursor(cur), ordinal++, size);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * VCard解析
     *
     * @param inputStream 数据流
     * @param listener    监听器
     * @throws Exception 异常
     */
    public void parseVCard(InputStream inputStream, CallLogListener listener) throws Exception {
        // Decodes with the platform default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        String key;
        String value;
        int ordinal = 1;
        int separatorPos = -1;
        CallLog2 callLogEntry = null;
        // Records sit between BEGIN:CALLLOG and END:CALLLOG, one KEY:VALUE per line, split at the
        // first ':'; e.g. "DATE:1000" sets date from "1000". Lines outside a block reach
        // parseVCardLine with a null entry and are ignored. A new BEGIN discards an unfinished
        // entry, and a block without END is never delivered.
        while ((line = in.readLine()) != null) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            line = line.trim();
            if ("BEGIN:CALLLOG".equalsIgnoreCase(line)) {
                callLogEntry = new CallLog2();
                continue;
            }

            if ("END:CALLLOG".equalsIgnoreCase(line)) {
                if (callLogEntry == null) {
                    TransferLog.logInfo("REC", "VCardException The invalid VCard format");
                    continue;
                }
                // The total is unknown while streaming, so size is passed as -1.
                listener.onEntry(callLogEntry, ordinal++, -1);
                callLogEntry = null;
                continue;
            }

            separatorPos = line.indexOf(':');
            if (separatorPos >= 0) {
                key = line.substring(0, separatorPos);
                value = line.substring(separatorPos + 1);
                CallLogManager.parseVCardLine(callLogEntry, key, value);
            } else {
                TransferLog.logInfo("REC", "VCardException The invalid VCard format");
            }
        }
        listener.onEnd();
    }

    /**
     * 解析VCard各行
     *
     * @param callLogEntry CallLog2
     * @param key          键
     * @param value        值
     */
    public static void parseVCardLine(CallLog2 callLogEntry, String key, String value) {
        // Keys match without regard to case but are not trimmed, and unknown keys are ignored. An
        // empty key or value leaves the entry unchanged, and values are trimmed before parsing.
        if (callLogEntry == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        value = value.trim();
        if ("ID".equalsIgnoreCase(key)) {
            callLogEntry.id = CommonUtils.parseIntSafe(value);
        } else if ("CACHED_NUMBER_TYPE".equalsIgnoreCase(key)) {
            callLogEntry.numberType = CommonUtils.parseIntSafe(value);
        } else if ("NEW".equalsIgnoreCase(key)) {
            callLogEntry.isNew = CommonUtils.parseIntSafe(value);
        } else if ("DURATION".equalsIgnoreCase(key)) {
            callLogEntry.duration = CommonUtils.parseLongSafe(value);
        } else if ("CACHED_NUMBER_LABEL".equalsIgnoreCase(key)) {
            callLogEntry.numberLabel = value;
        } else if ("CACHED_NAME".equalsIgnoreCase(key)) {
            callLogEntry.name = value;
        } else if ("NUMBER".equalsIgnoreCase(key)) {
            callLogEntry.number = value;
        } else if ("TYPE".equalsIgnoreCase(key)) {
            callLogEntry.type = CommonUtils.parseIntSafe(value);
        } else if ("DATE".equalsIgnoreCase(key)) {
            callLogEntry.date = CommonUtils.parseLongTrimmed(value);
        }
    }

    /**
     * 手机SMS数据库是否可用
     *
     * @param context 上下文
     * @return true or false
     */
    public static boolean isSmsProviderAvailable(Context context) {
        // Returns true when the query succeeds or yields a null cursor. It returns false only when
        // the query throws.
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://sms");
            cursor = context.getContentResolver().query(uri, new String[]{"iteminfoId"}, null, null,
                    null);
            if (cursor == null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * 添加一条通话记录的插入操作
     *
     * @param contentResolver 解析
     * @param entry           通话记录数据
     * @return 0：已加入待执行操作，1：记录已存在或被跳过
     */
    public int insertCallLog(ContentResolver contentResolver, CallLog2 entry) {
        // Nothing is written here. A duplicate, or a skipped type in fallback mode, increments
        // duplicateCount and returns 1. A queued insert returns 0 and takes effect only in
        // applyPendingOperations.
        if (callLogExists(contentResolver, entry)) {
            ++duplicateCount;
            return 1;
        }
        if (useInsertFallback) {
            // 跳过类型5和10，语音信箱记为未接来电
            if (5 == entry.type || 10 == entry.type) {
                ++duplicateCount;
                return 1;
            } else if (CallLog.Calls.VOICEMAIL_TYPE == entry.type) {
                entry.type = CallLog.Calls.MISSED_TYPE;
            }
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CallLog.Calls.CONTENT_URI);
        // A null number is stored as an empty string.
        if (entry.number == null) {
            entry.number = "";
        }
        builder.withValue(CallLog.Calls.NUMBER, entry.number);
        builder.withValue(CallLog.Calls.DATE, entry.date);
        builder.withValue(CallLog.Calls.DURATION, entry.duration);
        builder.withValue(CallLog.Calls.NEW, entry.isNew);
        builder.withValue(CallLog.Calls.TYPE, entry.type);
        builder.withValue(CallLog.Calls.CACHED_NUMBER_TYPE, entry.numberType);
        builder.withValue(CallLog.Calls.CACHED_NUMBER_LABEL, entry.numberLabel);

        // A null or empty name, or the literal text "null", is stored as an empty cached name.
        if (entry.name == null || entry.name.length() == 0 || entry.name.equals("null")) {
            builder.withValue(CallLog.Calls.CACHED_NAME, "");
        } else {
            builder.withValue(CallLog.Calls.CACHED_NAME, entry.name);
        }

        pendingOperations.add(builder.build());
        return 0;
    }

    /**
     * 应用挂起的操作
     *
     * @param contentResolver 解析
     * @return int
     */
    public int applyPendingOperations(ContentResolver contentResolver) {
        // Runs all queued inserts in one applyBatch on the call log authority and returns how many
        // results came back, i.e. the batch size on success. If applyBatch throws, the result is
        // 0. The queue is cleared in every case, so failed operations are not retried.
        int result = 0;
        if (pendingOperations != null && pendingOperations.size() > 0) {
            ArrayList<Integer> errorList = new ArrayList<>();
            try {
                ContentProviderResult[] results = contentResolver.applyBatch(CallLog.CONTENT_URI.getAuthority(),
                        pendingOperations);
                for (ContentProviderResult cpResult : results) {
                    errorList.add((cpResult.uri != null) ? 0 : -1);
                }
            } catch (Exception e) {
            } finally {
                pendingOperations.clear();
            }
            result = errorList.size();
        }
        return result;
    }

    /**
     * 判断通讯记录是否存在
     *
     * @param contentResolver 解析
     * @param entry           通讯记录
     * @return true or false
     */
    public boolean callLogExists(ContentResolver contentResolver, CallLog2 entry) {
        // Duplicates are matched on DATE alone. Example: an entry dated 1000 counts as existing if
        // any row has date 1000, whatever its number. A null number on the entry is also set to ""
        // as a side effect.
        Cursor cursor = null;
        try {
            if (entry.number == null) {
                entry.number = "";
            }
            String[] callLogWhereParams = new String[]{String.valueOf(entry.date)};
            cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, dateWhereClause, callLogWhereParams, null);
            // A null cursor is treated as the record not existing.
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 删除所有通讯记录
     *
     * @param contentResolver 上下文解析
     * @return 删除的记录数，出错时为0
     */
    public int deleteAllCallLogs(ContentResolver contentResolver) {
        int result = 0;
        try {
            // The "_id!= -1" clause matches every normal row. Any exception yields 0.
            result = contentResolver.delete(CallLog.Calls.CONTENT_URI, "_id!= -1", null);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 通讯记录监听器
     */
    public interface CallLogListener {
        /**
         * index is 1-based, and size is the total count, or -1 when the total is unknown while
         * parsing.
         */
        void onEntry(CallLog2 entry, int index, int size);

        void onEnd();
    }
}
