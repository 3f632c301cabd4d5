/*
 * Keeps a SQLite record of items queued for transfer so that unsent ones can be found and sent
 * again. Rows in tab_resend hold a sended status, a path and a category number from categoryToInt,
 * while tab_calc holds per-category totals. open() must run before most methods, since
 * updateStatus, clearAll, the queries and close() use the database field directly; the pending
 * inserts reopen only a database that was opened earlier and then closed. Contact, SMS and call
 * log categories get one row per category, named by the category, and every other category gets
 * one row per item path.
 */
package beltaza;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.util.ArrayList;
import java.util.List;


/**
 * 数据库操作工具类
 */

public class ResendDatabase {

    /**
     * Both are created by open(); database stays null until then, which the insert methods treat
     * as unavailable.
     */
    private SQLiteDatabase	     database;
    private final Context	     context;
    private ResendDbHelper	   dbHelper;
    private static String	 instanceTag	= "GET_INSTANCE";
    private static ResendDatabase instance;

    public ResendDatabase(final Context context) {
        this.context = context;
    }

    /**
     * 获取实例
     */
    public static synchronized ResendDatabase getInstance(Context ctx) {
        // The ctx argument is not used; the shared instance is always built from AppContext.get().
        if (null == instance) {
            instance = new ResendDatabase(AppContext.get());
        }
        return instance;
    }

    /**
     * 打开数据库,在使用CRUD方法之前需要调用该方法.
     * 
     * @throws SQLException
     */
    public void open() throws SQLException {

        // Calling open() on an already open database keeps the existing connection instead of
        // creating another helper.
        if (!isOpen()) {
            // Name db_resend at schema version 1; raising the version runs onUpgrade, which drops
            // both tables.
            dbHelper = new ResendDbHelper(context, "db_resend", null, 1);
            database = dbHelper.getWritableDatabase();
        }
    }

    public boolean isOpen() {
        if (null != database) {
            return database.isOpen();
        }
        return false;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Precondition: open() has been called, since both fields are dereferenced without checks.
        database.close();
        dbHelper.close();
    }

    /**
     * 添加一条pending记录
     * 
     */
    public boolean addPendingFile(String strPath, int iCtg) {
        boolean bRes = false;
        // Reopens only a database that existed and was closed; if open() never ran, database is
        // null and the method returns false.
        if (null != database && !database.isOpen()) {
            open();
        }
        if (null == database || !database.isOpen()) {
            return bRes;
        }

        try {
            ContentValues initialValues = new ContentValues();
            // New rows start with sended 0; the other methods treat 1 as sent and any other value
            // as still pending.
            initialValues.put("sended", 0);
            initialValues.put("filepath", strPath);
            initialValues.put("category", iCtg);
            // insert returns -1 on failure rather than throwing, so the id check decides the
            // result.
            long id = database.insert("tab_resend", null, initialValues);
            if (id != -1) {
                bRes = true;
            }
        } catch (Exception e) {
            TransferLog.logInfo("addOne", "[addOne][Exception]" + e);
        }

        return bRes;
    }

    /**
     * Writes one tab_calc row per category in mCategory, later read back by getSendCount.
     */
    public boolean insertCategoryCounts(CacheMap<MimeTypeUtils.MimeType.Category, List<SelectableItem>> mToSend, ArrayList<MimeTypeUtils.MimeType.Category> mCategory) {
        SQLiteStatement statement = null;
        boolean result = false;
        // Unlike the pending inserts, this method does not reopen a closed database; it just
        // returns false.
        if (null == database || !database.isOpen() || null == mCategory || mCategory.size() <= 0 || null == mToSend || mToSend.size() <= 0) {
            TransferLog.logInfo("DBUtils", "insertAllFileCount return false by");
            return result;
        }
        try {
            final String sql = "insert into tab_calc(count,category) values(?,?)";
            statement = database.compileStatement(sql);

            // All category totals go in one transaction, so a failed insert leaves none of them
            // behind.
            database.beginTransaction();

            for (MimeTypeUtils.MimeType.Category ctg : mCategory) {
                List<SelectableItem> metaList = mToSend.get(ctg);
                // 短信的计算总大小，而不是总数
                if (ctg == MimeTypeUtils.MimeType.Category.SMS) {
                    // The total is the first item's getSize, cast to int and bound as text;
                    // SQLite's integer affinity on the count column stores it as a number.
                    statement.bindString(1, String.valueOf((int) metaList.get(0).getSize()));
                } else {
                    // Example: an IMAGE list of 3 items gives the row count 3, category 4.
                    statement.bindString(1, String.valueOf(metaList.size()));
                }
                statement.bindLong(2, categoryToInt(ctg));
                if (statement.executeInsert() < 0) {
                    TransferLog.logInfo("insertBySql", " if false**********");
                    // Ending without setTransactionSuccessful rolls back the rows already inserted
                    // in this call.
                    database.endTransaction();
                    return false;
                }
            }
            try {
                if (null != database) {
                    // Marking success before endTransaction commits every row of this call.
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                return true;
            } catch (Exception e2) {
                TransferLog.logInfo("insertBySql", "insertAllFileCount finally false**********" + e2);
                return false;
            }
        } catch (Exception e1) {
            TransferLog.logInfo("insertBySql", "insertAllFileCount catch false**********" + e1);
            if (database.inTransaction()) {
                database.endTransaction();
            }
            result = false;
        }
        return result;
    }

    public boolean retryInsert(CacheMap<MimeTypeUtils.MimeType.Category, List<SelectableItem>> mToSend, ArrayList<MimeTypeUtils.MimeType.Category> mCategory) {
        boolean result = true;
        // The transactional bulk insert is tried first; when it fails it has rolled back its own
        // rows, so the row-by-row fallback below does not repeat any of them.
        if (!insertAllPending(mToSend, mCategory)) {
            if (null == mCategory || mCategory.size() <= 0) {
                TransferLog.logInfo("DBUtils", "mCategory is Empty");
                return false;
            }
            // From here the result is true only if at least one single-row insert succeeds; failed
            // rows are logged and skipped.
            result = false;
            List<SelectableItem> metaList = null;
            try {
                for (MimeTypeUtils.MimeType.Category ctg : mCategory) {
                    // 秒传模式下跳过APK
                    if (TransferSettings.getInstance().ready && TransferSettings.getInstance().isReady() && ctg == MimeTypeUtils.MimeType.Category.APK) {
                        TransferLog.logInfo("DBUtils", "[retryInsert][秒传]");
                        continue;
                    }
                    metaList = mToSend.get(ctg);
                    if (ctg == MimeTypeUtils.MimeType.Category.SMS || ctg == MimeTypeUtils.MimeType.Category.CALLLOG || ctg == MimeTypeUtils.MimeType.Category.CONTACT) {
                        // These three categories are stored as a single row whose path is the
                        // category's toString().
                        if (!addPendingFile(ctg.toString(), categoryToInt(ctg))) {
                            TransferLog.logInfo("addOne", "[failed][Category]" + ctg.toString());
                        } else {
                            result = true;
                        }
                    } else {
                        for (SelectableItem metaData : metaList) {
                            if (!addPendingFile(metaData.getPath(), categoryToInt(ctg))) {
                                TransferLog.logInfo("addOne", "[failed][path]" + metaData.getPath() + "[Category]" + ctg.toString());
                            } else {
                                result = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                TransferLog.logInfo("DBUtils", "[retryInsert][Exception]" + e);
            }
        }
        return result;
    }

    /**
     * Inserts a pending row for every item in one transaction and returns true only if all of them
     * succeed; any failure rolls all of them back.
     */
    public boolean insertAllPending(CacheMap<MimeTypeUtils.MimeType.Category, List<SelectableItem>> mToSend, ArrayList<MimeTypeUtils.MimeType.Category> mCategory) {
        SQLiteStatement statement = null;
        // Same reopen rule as addPendingFile: only a previously opened database is reopened.
        if (null != database && !database.isOpen()) {
            open();
        }
        if (null == database || !database.isOpen()) {
            TransferLog.logInfo("DBUtils", "insertBySql isOpen");
            return false;
        }

        if (null == mCategory || mCategory.size() <= 0) {
            TransferLog.logInfo("DBUtils", "insertBySql mCategory");
            return false;
        }

        if (null == mToSend || mToSend.size() <= 0) {
            TransferLog.logInfo("DBUtils", "insertBySql mToSend");
            return false;
        }
        try {
            final String sql = "insert into tab_resend(sended,filepath,category) values(?,?,?)";
            // One compiled statement is reused for every row; each iteration rebinds all three
            // parameters before executeInsert.
            statement = database.compileStatement(sql);

            database.beginTransaction();

            for (MimeTypeUtils.MimeType.Category ctg : mCategory) {
                // 秒传模式下跳过APK
                if (TransferSettings.getInstance().ready && TransferSettings.getInstance().isReady() && ctg == MimeTypeUtils.MimeType.Category.APK) {
                    TransferLog.logInfo("DBUtils", "[insertBySql][秒传]");
                    continue;
                }
                List<SelectableItem> metaList = mToSend.get(ctg);
                // Example: categories [CONTACT, IMAGE] with two image paths insert (0, CONTACT's
                // name, 0), (0, path1, 4) and (0, path2, 4).
                if (ctg == MimeTypeUtils.MimeType.Category.SMS || ctg == MimeTypeUtils.MimeType.Category.CALLLOG || ctg == MimeTypeUtils.MimeType.Category.CONTACT) {
                    statement.bindLong(1, 0L);
                    statement.bindString(2, "" + ctg.toString());
                    statement.bindLong(3, categoryToInt(ctg));
                    if (statement.executeInsert() < 0) {
                        TransferLog.logInfo("insertBySql", " if false insertBySql");
                        // Returning here still runs the finally block, which ends the transaction
                        // without success and so rolls back every row inserted in this call.
                        return false;
                    }
                } else {
                    for (SelectableItem metaData : metaList) {
                        statement.bindLong(1, 0L);
                        statement.bindString(2, metaData.getPath());
                        statement.bindLong(3, categoryToInt(ctg));
                        if (statement.executeInsert() < 0) {
                            TransferLog.logInfo("insertBySql", " else false**********");
                            return false;
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            TransferLog.logInfo("insertBySql", " catch false**********" + e);
        } finally {
            try {
                if (null != database) {
                    // endTransaction commits only when setTransactionSuccessful was reached; an
                    // error from ending, such as when the transaction never began, is only logged.
                    database.endTransaction();
                }
            } catch (Exception e) {
                TransferLog.logInfo("insertBySql", " finally false**********" + e);
            }

        }
        return false;
    }

    /**
     * 更新某一条记录的发送状态
     */
    public void updateStatus(String strPath, MimeTypeUtils.MimeType.Category iCtg, int iStatus) {

        // Does nothing while the database is closed; errors are logged, not thrown.
        if (database.isOpen()) {
            try {
                logDebug("updateOne", " start " + strPath + " ctg " + iCtg.toString() + " status " + iStatus);
                ContentValues initialValues = new ContentValues();
                initialValues.put("sended", iStatus);

                // 联系人、短信、通话记录按类别更新，其他按路径和类别更新
                if (MimeTypeUtils.MimeType.Category.SMS == iCtg || MimeTypeUtils.MimeType.Category.CONTACT == iCtg || MimeTypeUtils.MimeType.Category.CALLLOG == iCtg) {
                    String[] args = {
                            String.valueOf(categoryToInt(iCtg))
                    };
                    // Matching on category alone updates every row of that category; strPath is
                    // ignored here.
                    int result = database.update("tab_resend", initialValues, "category = ?", args);
                    TransferLog.logInfo("updateOne", " result  " + result);
                } else {
                    String[] args = {
                            strPath, String.valueOf(categoryToInt(iCtg))
                    };
                    // Only rows with this exact path and category change; a path that is not
                    // stored updates nothing and logs 0.
                    int result = database.update("tab_resend", initialValues, "filepath = ? AND category = ?", args);
                    logDebug("updateOne", "" + result);
                }

            } catch (Exception e) {
                TransferLog.logInfo("updateOne", "[updateOne][error]" + e);
            }
        }
    }

    /**
     * 打印移动的状态
     */
    private void logDebug(String stackTag, String logTag) {
        // Logs only when DebugFlags.enabled is set; the stackTag argument is not used and the tag
        // is always DBUtils.
        if (DebugFlags.enabled) {
            TransferLog.logInfo("DBUtils", "[tag]" + logTag);
        }
    }

    /**
     * 擦除所有操作记录
     */
    public void clearAll() {

        if (database.isOpen()) {
            try {
                // Both tables are emptied but kept, so later inserts need no schema work.
                database.delete("tab_resend", null, null);
                database.delete("tab_calc", null, null);
            } catch (IllegalStateException e) {
                TransferLog.logInfo("clearAll", "clearAll error : " + e);
            }
        }
    }

    /**
     * 根据文件类型查询源文件的总数
     */
    public int getSendCount(MimeTypeUtils.MimeType.Category iCtg) {
        if (database.isOpen()) {
            try {
                final String[] columns = {
                        "category", "count"
                };
                String[] args = {
                    String.valueOf(categoryToInt(iCtg))
                };
                // Returns the count column of the first matching row; no row, a closed database or
                // any error gives 0.
                Cursor cursor = database.query("tab_calc", columns, "category = ? ", args, null, null, null);
                if (null != cursor) {
                    // Index 1 is count because the column array lists category first.
                    int count = cursor.moveToFirst() ? cursor.getInt(1) : 0;
                    cursor.close();
                    return count;
                }

            } catch (Exception e) {
                TransferLog.logInfo("getAllSendCountWithCtg", "[getAllSendCountWithCtg][Exception]" + e);
            }
        }

        return 0;
    }

    /**
     * 判断是否还有未发送成功的数据（不含文档、其他和未知类型）
     */
    public boolean isNeedResend() {
        if (database.isOpen()) {
            boolean judge = false;
            try {
                final String[] columns = {
                    "sended"
                };
                // Categories 8, 9 and 3 are OTHER, UNKNOWN and DOCUMENT; any other row whose
                // sended is not 1 makes the result true.
                String[] args = {
                        String.valueOf(1),
                        String.valueOf(categoryToInt(MimeTypeUtils.MimeType.Category.OTHER)),
                        String.valueOf(categoryToInt(MimeTypeUtils.MimeType.Category.UNKNOWN)),
                        String.valueOf(categoryToInt(MimeTypeUtils.MimeType.Category.DOCUMENT))
                };
                Cursor cursor = database.query("tab_resend", columns, "sended != ? AND category  != ? AND  category  != ? AND  category != ? ",
                        args, null, null, null);
                if (null != cursor) {
                    // 只要有一条就需要发送
                    judge = cursor.getCount() > 0 ? true : false;
                    cursor.close();
                }

            } catch (Exception e) {
                TransferLog.logInfo("isNeedResend", "[isNeedResend][Exception]" + e);
            }
            return judge;
        }

        return false;
    }

    /**
     * 根据文件类型查询源文件发送失败的总数,未传输和失败合二为一
     */
    public int getFailedCount(MimeTypeUtils.MimeType.Category iCtg) {
        int count = 0;

        if (database.isOpen()) {
            try {
                final String[] columns = {
                        "category", "sended"
                };
                String[] args = {
                        String.valueOf(categoryToInt(iCtg)), String.valueOf(1)
                };
                // Counts every row of the category whose sended differs from 1, so never-sent rows
                // (0) and any other status are counted together.
                Cursor cursor = database.query("tab_resend", columns, "category = ? AND sended != ? ", args, null,
                        null, null);
                if (null != cursor) {

                    count = cursor.getCount() > 0 ? cursor.getCount() : 0;
                    cursor.close();
                }

            } catch (Exception e) {
                TransferLog.logInfo("getFailedCountWithCtg", "[getFailedCountWithCtg][Exception]" + e);
            }
        }

        return count;
    }

    /**
     * 根据类型查询需要发送的pending列表
     * 
     */
    public List<String> getPendingPaths(MimeTypeUtils.MimeType.Category iCtg) {
        // false selects rows whose sended is not 1, that is rows not yet marked sent.
        return queryPaths(categoryToInt(iCtg), false);
    }

    private List<String> queryPaths(int iCtg, boolean isFailed) {

        List<String> pathList = new ArrayList<String>();
        if (database.isOpen()) {
            try {
                final String[] columns = {
                        "category", "filepath", "sended"
                };
                String[] whereArgs = {
                        String.valueOf(iCtg), String.valueOf(1)
                };
                // With isFailed true the filter becomes sended = 1, otherwise sended != 1; both
                // use the same two arguments, the category number and 1.
                String whereClause = "category = ? AND sended" + (isFailed ? " = ?" : " != ? ");
                Cursor cursor = database.query("tab_resend", columns, whereClause, whereArgs, null, null, null);
                if (null != cursor) {

                    // For contact, SMS and call log rows the returned path is the category name
                    // stored at insert time.
                    if (cursor.moveToFirst()) {
                        do {
                            // 把路径作为数据
                            pathList.add(cursor.getString(1));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                TransferLog.logInfo("getAllPathWithCtg", "[getAllPathWithCtg][Exception]" + e);
            }
        }

        TransferLog.logInfo("FailedList", " ctg   " + iCtg + " pathList  " + pathList.size());
        return pathList;
    }

    /**
     * Schema hooks for db_resend; onCreate runs only when the database file does not yet exist.
     */
    class ResendDbHelper extends SQLiteOpenHelper {

        public ResendDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            TransferLog.logInfo("DBUtils", "DatabaseHelper - onCreate - Begin to init db...");
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            TransferLog.logInfo("DBUtils", "DatabaseHelper - onUpgrade - Begin to upgrade db...");

            if (newVersion > oldVersion) {
                // Upgrading discards every stored row, since both tables are dropped and recreated
                // empty.
                db.execSQL("drop table tab_resend ;");
                db.execSQL("drop table tab_calc ;");
                createTables(db);
            }
        }
    }

    public void createTables(SQLiteDatabase db) {
        // sended, filepath and category are not null, so inserts must bind all three; the category
        // index serves the category filters used by every query and update.
        db.execSQL("create table tab_resend (_id integer primary key autoincrement, sended integer not null,filepath text not null,category integer not null ,point text , data text, data1 text);");
        db.execSQL("create index index_resend on tab_resend (category);");
        // tab_calc gets a new row per category on each insertCategoryCounts call until clearAll
        // empties it.
        db.execSQL("create table tab_calc (_id integer primary key autoincrement, count integer not null,category integer not null , data text, data1 text);");
    }

    public int categoryToInt(MimeTypeUtils.MimeType.Category iCtg) {
        // These numbers are what the category column stores; changing one makes existing rows no
        // longer match their category. Any unlisted category yields -1.
        int iType = -1;
        switch (iCtg) {
        case CONTACT:
            iType = 0;
            break;
        case SMS:
            iType = 1;
            break;
        case CALLLOG:
            iType = 2;
            break;
        case DOCUMENT:
            iType = 3;
            break;
        case IMAGE:
            iType = 4;
            break;
        case AUDIO:
            iType = 5;
            break;
        case VIDEO:
            iType = 6;
            break;
        case APK:
            iType = 7;
            break;
        case OTHER:
            iType = 8;
            break;
        case UNKNOWN:
            iType = 9;
            break;
        default:
            break;
        }
        return iType;
    }
}
