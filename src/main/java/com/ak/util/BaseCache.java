/*
 * Abstract two-level cache that keeps one object in memory under the subclass's getKey and
 * persists it as JSON in a file at getDirectory() + getName(). put updates memory and rewrites the
 * file; get returns the memory copy or falls back to reading and parsing the file; remove drops
 * both. Subclasses supply the key, the file location and the JSON conversion through toJson and
 * fromJson. Public operations are synchronized on the instance, and I/O errors are logged rather
 * than thrown.
 */
package com.ak.util;

import android.text.TextUtils;

import com.ak.base.LogUtil;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 描述：基础缓存类 描述完成基础缓存的基本工作
 */

public abstract class BaseCache {

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    public static final int MODE_THREE = 3;

	/**
	 * In practice holds at most one entry, since every write uses getKey() as its key.
	 */
	private ConcurrentHashMap cache = new ConcurrentHashMap();

    /**
     * Set once ensureLoaded has tried a disk load; a failed load still counts as loaded.
     */
    private boolean loaded = false;

    private static File createCacheFile(String path) {
        File file = null;
        try {
            file = new File(path);
            // createFile makes an empty file when none exists, so the exists checks in callers
            // pass even on first use, and reads then see empty content.
            FileUtils.createFile(file);
        } catch (Throwable e) {
            LogUtil.logThrowable(e);
            file = null;
        }
        return file;
    }

    private String getFileName() {
        return getName();
    }

    private String getDefaultFileName() {
        return getName();
    }

    private void putMemory(Object obj) {
        cache.put(getKey(), obj);
    }

    private void writeToDisk(Object obj) {
        try {
            // The path is plain concatenation, so getDirectory must end with a separator.
            File cacheFile = createCacheFile(getDirectory() + getName());
            if ((cacheFile != null) && (cacheFile.exists())) {
                FileUtils.writeString(cacheFile, toJson(obj).toString());
            }
        } catch (Throwable e) {
            LogUtil.logThrowable(e);
        }
    }

    private void deleteFromDisk() {
        try {
            File cacheFile = createCacheFile(getDirectory() + getName());
            if ((cacheFile != null) && (cacheFile.exists())) {
                cacheFile.delete();
            }
        } catch (Throwable e) {
            LogUtil.logThrowable(e);
        }
    }

    private Object readFromDisk() {
        try {
            File cacheFile = createCacheFile(getDirectory() + getName());
            if ((cacheFile != null) && (cacheFile.exists())) {
                String _json = FileUtils.readFile(cacheFile);
                // An empty or newly created file yields null rather than a parse error.
                if (!TextUtils.isEmpty(_json))
                    return fromJson(new JSONObject(_json));
            }
        }
        catch (Throwable e)
        {
            LogUtil.logThrowable(e);
        }
        return null;
    }

    private ConcurrentHashMap loadFromDisk() {
        try {
            File cacheFile = createCacheFile(getDirectory() + getName());
            if ((cacheFile != null) && (cacheFile.exists())) {
                String _json = FileUtils.readFile(cacheFile);
                if (!TextUtils.isEmpty(_json))
                    putMemory(fromJson(new JSONObject(_json)));
            }
        }
        catch (Throwable e)
        {
            LogUtil.logThrowable(e);
        }
        return this.cache;
    }

    private synchronized void putIfAbsent(Object obj) {
        if (obj != null)
        {
            // When an entry already exists under getKey(), both memory and disk are left as they
            // are.
            if (!cache.containsKey(getKey())) {
                putMemory(obj);
                writeToDisk(obj);
            }
        }
    }

    public final synchronized void remove(Object obj) {
        if (obj != null)  {
            // obj only needs to be non-null; the entry removed is always the one under getKey(),
            // whatever obj is.
            cache.remove(getKey());
            try {
                File cacheFile = createCacheFile(getDirectory() + getName());
                if ((cacheFile != null) && (cacheFile.exists()))
                    cacheFile.delete();
            }
            catch (Throwable e)
            {
                LogUtil.logThrowable(e);
            }
        }
    }

    public final synchronized Object get(String key) {
        Object obj = null;
        if (!TextUtils.isEmpty(key))
        {
            // A memory hit is returned without touching disk. On a miss the file is read, and the
            // parsed object is cached under getKey(), not under key.
            if (cache.containsKey(key)) {
                obj = cache.get(key);
            } else {
                obj = readFromDisk();
                if (obj != null) {
                    putMemory(obj);
                }
            }
        }
        return obj;
    }

    public final synchronized void put(Object obj) {
        if (obj != null)
        {
            // For a new entry the file is written by putIfAbsent and again below; for an existing
            // entry it is written only below.
            if (cache.containsKey(getKey())) {
                cache.replace(getKey(), obj);
            } else {
                putIfAbsent(obj);
            }
            writeToDisk(obj);
        }
    }

    private synchronized boolean containsKey(String key) {
        ensureLoaded();
        return cache.containsKey(key);
    }

    private synchronized ConcurrentHashMap ensureLoaded() {
        // Loads the file at most once per instance; later calls return the map as it is.
        if (!loaded) {
            loadFromDisk();
            loaded = true;
        }
        return cache;
    }

    protected abstract Object fromJson(JSONObject json);

    protected abstract String getKey();

    protected abstract JSONObject toJson(Object data);

    protected abstract int getVersion();

    protected abstract String getDirectory();

    protected abstract String getName();
}
