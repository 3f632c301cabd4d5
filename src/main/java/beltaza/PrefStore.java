/*
 * Typed key-value store contract in which each call names its preference file. Reads take a
 * default and a forceReload flag; writes and removals take a forceSync flag. LocalPrefStoreImpl
 * implements it over SharedPreferences.
 */
package beltaza;

public interface PrefStore {
    boolean getBoolean(String key, boolean def, boolean forceReload, String file);

    void setBoolean(String key, boolean value, boolean forceSync, String file);

    String getString(String key, String def, boolean forceReload, String file);

    void setString(String key, String value, boolean forceSync, String file);

    int getInt(String key, int def, boolean forceReload, String file);

    void setInt(String key, int value, boolean forceSync, String file);

    long getLong(String key, long def, boolean forceReload, String file);

    void setLong(String key, long value, boolean forceSync, String file);

    void removeKey(String key, boolean forceSync, String file);
}
