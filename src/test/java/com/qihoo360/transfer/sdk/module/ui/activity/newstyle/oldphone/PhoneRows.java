package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: the phone's own providers (contacts, SMS, call log, media), which Robolectric does
 * not have. Answers a query on a URI with the rows added for that URI, whatever the selection.
 */
public class PhoneRows extends ContentProvider {
    private final Map<String, List<ContentValues>> rows = new HashMap<String, List<ContentValues>>();

    public void add(Uri uri, Object... keysAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof Long) {
                row.put((String) keysAndValues[i], (Long) v);
            } else if (v instanceof Integer) {
                row.put((String) keysAndValues[i], (Integer) v);
            } else {
                row.put((String) keysAndValues[i], (String) v);
            }
        }
        if (!rows.containsKey(uri.toString())) {
            rows.put(uri.toString(), new ArrayList<ContentValues>());
        }
        rows.get(uri.toString()).add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<ContentValues> list = rows.containsKey(uri.toString()) ? rows.get(uri.toString())
                : new ArrayList<ContentValues>();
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
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
