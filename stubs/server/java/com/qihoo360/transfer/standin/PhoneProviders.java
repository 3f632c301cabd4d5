/*
 * Stand-in for the phone's own content providers (contacts, SMS, call log, media), which
 * Robolectric does not have: each keeps the rows put under a URI's path in a table of an
 * in-memory SQLite database, so queries, updates and deletes apply their selections as the
 * phone's do. A column comes into being when a row or a selection first names it, and each value
 * keeps the type it was given; deleting a raw contact deletes its data rows. The messaging
 * provider's thread-id query (mms-sms/threadID?recipient=...) answers one thread per set of recipients.
 */
package com.qihoo360.transfer.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;

public class PhoneProviders extends ContentProvider {
    private static final Pattern MISSING = Pattern.compile("no such column: (?:\\w+\\.)?(\\w+)");
    private SQLiteDatabase db;

    /** Registers one for each of the phone's providers. */
    public static void install() {
        for (String authority : new String[] {ContactsContract.AUTHORITY, "sms", "mms-sms", CallLog.AUTHORITY, MediaStore.AUTHORITY}) {
            Robolectric.setupContentProvider(PhoneProviders.class, authority);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** The table of a URI: its path, less a row id at its end. */
    private String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        int n = path.size() > 0 && TextUtils.isDigitsOnly(path.get(path.size() - 1)) ? path.size() - 1 : path.size();
        String name = "t_" + TextUtils.join("_", path.subList(0, n));
        if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name = ?", new String[] {name}) == 0) {
            StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY");
            // the contacts provider's data rows have the text columns data1 to data15 and the primary marks, whichever a row uses
            for (int i = 1; name.equals("t_data") && i <= 15; i++) columns.append(", data").append(i).append(" TEXT");
            if (name.equals("t_data")) columns.append(", is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
            db.execSQL("CREATE TABLE IF NOT EXISTS \"" + name + "\" (" + columns + ")");
        }
        String table = "\"" + name + "\"";
        return table;
    }

    /** The selection in brackets, as the phone's providers put it, narrowed to the row id that ends the URI. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        String where = TextUtils.isEmpty(selection) ? null : "(" + selection + ")";
        if (last == null || !TextUtils.isDigitsOnly(last)) return where;
        return "_id = ?" + (where == null ? "" : " AND " + where);
    }

    /** The selection's arguments, after the row id that ends the URI. */
    private static String[] args(Uri uri, String[] args) {
        String last = uri.getLastPathSegment();
        if (last == null || !TextUtils.isDigitsOnly(last)) return args;
        List<String> all = new ArrayList<String>(List.of(last));
        if (args != null) all.addAll(List.of(args));
        return all.toArray(new String[0]);
    }

    private void addColumn(String table, String column, Object value) {
        // a column that a selection names first has no type, so that a value keeps the one it is given
        String type = value == null ? "" : value instanceof String ? "TEXT" : value instanceof byte[] ? "BLOB"
                : value instanceof Float || value instanceof Double ? "REAL" : "INTEGER";
        // the phone's contacts provider keeps deleted rows marked; a row is not deleted unless marked
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + column + "\" " + type + (column.equals("deleted") ? " DEFAULT 0" : ""));
    }

    /** Adds the columns of values that the table lacks. */
    private void columns(String table, ContentValues values) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            List<String> have = new ArrayList<String>();
            while (c.moveToNext()) have.add(c.getString(1));
            for (String key : values.keySet()) {
                if (!have.contains(key)) addColumn(table, key, values.get(key));
            }
        }
    }

    /** Runs a statement; a column it names that no row has had yet is added (empty) and it runs again. */
    private <T> T run(String table, java.util.function.Supplier<T> statement) {
        while (true) {
            try {
                return statement.get();
            } catch (SQLiteException e) {
                Matcher m = MISSING.matcher(String.valueOf(e.getMessage()));
                if (!m.find()) throw e;
                addColumn(table, m.group(1), null);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        columns(table, values);
        long id = db.insert(table, "_id", values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table = table(uri);
        if (table.equals("\"t_threadID\"")) {
            // the messaging provider's thread of these recipients, made when first asked for
            ContentValues thread = new ContentValues();
            thread.put("recipients", TextUtils.join(" ", new TreeSet<String>(uri.getQueryParameters("recipient"))));
            String[] recipients = {thread.getAsString("recipients")};
            columns(table, thread);
            if (DatabaseUtils.queryNumEntries(db, table, "recipients = ?", recipients) == 0) db.insert(table, null, thread);
            return db.query(table, projection, "recipients = ?", recipients, null, null, null);
        }
        return run(table, () -> db.query(table, projection, where(uri, selection), args(uri, args), null, null, sort));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        columns(table, values);
        return run(table, () -> db.update(table, values, where(uri, selection), args(uri, args)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (table.equals("\"t_raw_contacts\"")) {
            try (Cursor c = query(uri, new String[] {"_id"}, selection, args, null)) {
                while (c.moveToNext()) delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id = ?", new String[] {c.getString(0)});
            }
        }
        return run(table, () -> db.delete(table, where(uri, selection), args(uri, args)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
