/*
 * BaseCache subclass that stores a single JSONObject of key/value settings. The file is named by
 * the name field, or by the lowercased class name when none is given, and sits in a directory that
 * defaults to the app cache path. Typed put methods change only the in-memory object; save hands
 * it to BaseCache.put, which writes it to disk. getJsonData loads the object lazily through
 * BaseCache.get on first use and falls back to an empty JSONObject, and the JSON conversion hooks
 * pass the object through unchanged.
 */
package com.ak.util;

import android.text.TextUtils;

import com.ak.base.LogUtil;
import com.ak.base.storage.StoragePaths;

import java.io.File;

import org.json.JSONObject;

/**
 * @title:use to do json file content cache
 */
public class JsonFileCache extends BaseCache {

    private JSONObject jsonData;
    private final String directory;
    private final String name;

    @Override
    protected final Object fromJson(JSONObject json)
    {
        return unwrapJson(json);
    }

    @Override
    protected final String getKey()
    {
        // The key and the file name are the same string, so the memory entry and the disk file
        // line up.
        return getFileName();
    }

    @Override
    protected final JSONObject toJson(Object data)
    {
        return wrapJson((JSONObject)data);
    }

    private JsonFileCache(String path, String name) {
        if (TextUtils.isEmpty(path))
            path = StoragePaths.getCacheDirPath();
        // Appends a separator when missing, because BaseCache builds paths by concatenating
        // directory and name.
        this.directory = !path.endsWith(File.separator) ? path + File.separator : path;
        this.name = name;
    }

    private static JSONObject wrapJson(JSONObject jsonObject)
    {
        return jsonObject;
    }

    private static JSONObject unwrapJson(JSONObject jsonObject)
    {
        return jsonObject;
    }

    private String getFileName()
    {
        if (!TextUtils.isEmpty(this.name)) {
            return this.name;
        }
        return JsonFileCache.class.getSimpleName().toLowerCase();
    }

    @Override
    protected final int getVersion()
    {
        return MODE_ONE;
    }

    @Override
    protected final String getDirectory()
    {
        return this.directory;
    }

    private String getDefaultFileName()
    {
        return getFileName();
    }

    @Override
    protected final String getName()
    {
        return getFileName();
    }

    private JSONObject getJsonData() {
        if (this.jsonData == null) {
            // The cast holds because fromJson returns the parsed JSONObject itself.
            this.jsonData = ((JSONObject)get(getFileName()));
            if (this.jsonData == null) {
                this.jsonData = new JSONObject();
            }
        }
        return this.jsonData;
    }

    private void putString(String key, String value)
    {
        try { 
        JSONObject json = getJsonData();
        // Changes the shared object in place; nothing reaches disk until save is called.
        json.put(key, value);
        } catch (Throwable e) {
            LogUtil.logThrowable(e);
        }
    }

    private String getString(String key, String defaultValue)
    {
        // The opt methods return the default when the key is absent; optString also turns
        // non-string values into text.
        return getJsonData().optString(key, defaultValue);
    }

    private void putLong(String key, long value)
    {
        try
        { 
        JSONObject json = getJsonData();
        json.put(key, value);
        }
        catch (Throwable e)
        {
            LogUtil.logThrowable(e);
        }
    }

    private long getLong(String key, long defaultValue)
    {
        return getJsonData().optLong(key, defaultValue);
    }

    private void putInt(String key, int value)
    {
        try {
            JSONObject json = getJsonData();
            json.put(key, value);
        }
        catch (Throwable e){
            LogUtil.logThrowable(e);
        }
    }

    private int getInt(String key, int defaultValue)
    {
        return getJsonData().optInt(key, defaultValue);
    }

    private void putBoolean(String key, boolean value)
    {
        try {
            JSONObject json = getJsonData();
            json.put(key, value);
        }
        catch (Throwable e) {
            LogUtil.logThrowable(e);
        }
    }

    private boolean getBoolean(String key, boolean defaultValue)
    {
        return getJsonData().optBoolean(key, defaultValue);
    }

    private synchronized void save() {
        // Writes the current object through BaseCache.put, replacing the whole file.
        super.put(getJsonData());
    }

    private synchronized void removeJsonData()
    {
        super.remove(getJsonData());
        // Cleared so the next access goes back to BaseCache.get; after remove that finds an empty
        // file, returns null, and so yields a fresh empty object.
        this.jsonData = null;
    }
}
