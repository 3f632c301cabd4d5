/*
 * PrefStore backed by SharedPreferences through SharedPrefUtil, using the application context from
 * AppContext. Each method logs its name under the SECSTORE_I tag when DebugLog is enabled and then
 * delegates. The forceReload and forceSync flags are accepted but not used. The file argument
 * picks the preferences file, and a null or empty name falls back to SharedPrefUtil's default
 * file.
 */
package beltaza;

import android.util.Log;

public class LocalPrefStoreImpl implements PrefStore {
    @Override
    public boolean getBoolean(String key, boolean defaultValue, boolean forceReload, String file) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "SharePrefLocalImpl getBoolean");
        }
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return SharedPrefUtil.getBoolean(file, AppContext.get(), key, defaultValue);
    }

    @Override
    public void setBoolean(String key, boolean value, boolean forceSync, String file) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "SharePrefLocalImpl setBoolean");
        }
        // Writes go through apply, so they reach disk asynchronously, but a read right after sees
        // the new value in memory.
        SharedPrefUtil.putBoolean(file, AppContext.get(), key, value);
    }

    @Override
    public String getString(String key, String defaultValue, boolean forceReload, String file) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "SharePrefLocalImpl getString");
        }
        return SharedPrefUtil.getString(file, AppContext.get(), key, defaultValue);
    }

    @Override
    public void setString(String key, String value, boolean forceSync, String file) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "SharePrefLocalImpl setString");
        }
        SharedPrefUtil.putString(file, AppContext.get(), key, value);
    }

    @Override
    public int getInt(String key, int defaultValue, boolean forceReload, String file) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "SharePrefLocalImpl getInt");
        }
        return SharedPrefUtil.getInt(file, AppContext.get(), key, defaultValue);
    }

    @Override
    public void setInt(String key, int value, boolean forceSync, String file) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "SharePrefLocalImpl setInt");
        }
        SharedPrefUtil.putInt(file, AppContext.get(), key, value);
    }

    @Override
    public long getLong(String key, long defaultValue, boolean forceReload, String file) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "SharePrefLocalImpl getLong");
        }
        // The long default is boxed to Long, so getPref takes its Long branch and a missing key
        // returns defaultValue.
        return SharedPrefUtil.getLong(file, AppContext.get(), key, defaultValue);
    }

    @Override
    public void setLong(String key, long value, boolean forceSync, String file) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "SharePrefLocalImpl setLong");
        }
        SharedPrefUtil.putLong(file, AppContext.get(), key, value);
    }

    @Override
    public void removeKey(String key, boolean forceSync, String file) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "SharePrefLocalImpl removeKey");
        }
        // Removing an absent key changes nothing, and a later get returns the caller's default.
        SharedPrefUtil.removePref(file, AppContext.get(), key);
    }
}
