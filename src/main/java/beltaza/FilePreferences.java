/*
 * Stores string preferences as one file per key, under a directory named after the preference set
 * inside a "file_prefs" folder beside the app's files directory. getInstance hands out one shared
 * object per name. Each object's read-write lock orders its writes against the synchronous reads
 * of getString, and putString may push a write to a background AsyncTask. Because a write made on
 * the main thread is asynchronous, a getString right after putString may still see the old value.
 */
package beltaza;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FilePreferences {
    /**
     * Created lazily and accessed only inside getInstance's lock.
     */
    private static Map<String, FilePreferences> sInstances;
    private static final String sPrefsPath = AppContext.getContext().getFilesDir().getParent() + File.separator + "file_prefs";
    private ReentrantReadWriteLock mLock;
    private String mName;

    public static FilePreferences getInstance(String name) {
        // Locks on a string literal, which the language interns, so every call shares one monitor.
        synchronized ("FilePreferences") {
            if (sInstances == null) {
                sInstances = new HashMap<>();
            }
            FilePreferences preferences = sInstances.get(name);
            if (preferences == null) {
                preferences = new FilePreferences(name);
                sInstances.put(name, preferences);
            }
            return preferences;
        }
    }

    private FilePreferences(String name) {
        // A null or empty name throws here before getInstance stores anything, so such names are
        // never cached.
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("name is NULL");
        }
        this.mName = name;
        this.mLock = new ReentrantReadWriteLock();
    }

    public void putString(final String key, final String value) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                mLock.writeLock().lock();
                try {
                    FileUtil.writeString(getFile(key), value);
                } finally {
                    mLock.writeLock().unlock();
                }
            }
        });
    }

    public String getString(String key, String defValue) {
        String value;
        mLock.readLock().lock();
        try {
            value = FileUtil.readString(getFile(key));
        } finally {
            mLock.readLock().unlock();
        }
        // A null or empty read falls back to defValue, so storing an empty string reads back as
        // the default.
        if (TextUtils.isEmpty(value)) {
            value = defValue;
        }
        return value;
    }

    private File getFile(String name) {
        // Example: set name "ui" and key "theme" give <parent of files dir>/file_prefs/ui/theme.
        return new File(sPrefsPath + File.separator + this.mName, name);
    }

    private void runAsync(final Runnable task) {
        // Only calls from the main thread are deferred; on any other thread the write runs
        // synchronously on the caller.
        if (ThreadUtils.currentThreadId() == ThreadUtils.mainThreadId()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    task.run();
                    return null;
                }
            }.execute();
            return;
        }
        task.run();
    }
}
