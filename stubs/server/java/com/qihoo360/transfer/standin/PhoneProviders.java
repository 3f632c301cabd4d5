/*
 * Stand-in for the phone's own content providers (contacts, SMS, call log, media), which
 * Robolectric does not have: each keeps the rows put under a URI and answers a query on that URI
 * with them.
 */
package com.qihoo360.transfer.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;

public class PhoneProviders extends ContentProvider {
    private final Map<String, List<ContentValues>> rows = new HashMap<String, List<ContentValues>>();

    /** Registers one for each of the phone's providers. */
    public static void install() {
        for (String authority : new String[] {ContactsContract.AUTHORITY, "sms", "mms-sms", CallLog.AUTHORITY, MediaStore.AUTHORITY}) {
            Robolectric.setupContentProvider(PhoneProviders.class, authority);
        }
    }

    private List<ContentValues> rowsOf(Uri uri) {
        List<ContentValues> list = rows.get(uri.toString());
        if (list == null) {
            list = new ArrayList<ContentValues>();
            rows.put(uri.toString(), list);
        }
        return list;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> list = rowsOf(uri);
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_id")) {
            row.put("_id", list.size() + 1);
        }
        list.add(row);
        return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<ContentValues> list = rowsOf(uri);
        String[] columns = projection != null ? projection.clone()
                : list.isEmpty() ? new String[] {"_id"} : list.get(0).keySet().toArray(new String[0]);
        for (int i = 0; i < columns.length; i++) {
            // "expression as name" answers under name
            columns[i] = columns[i].substring(columns[i].lastIndexOf(' ') + 1);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : list) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = rowsOf(uri).size();
        rowsOf(uri).clear();
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
