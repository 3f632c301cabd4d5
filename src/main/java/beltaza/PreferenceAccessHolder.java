/*
 * Static facade over the assigned PrefStore: each typed get and put passes the key, the value or
 * default, a boolean flag and a preference name straight through. What the flag means is left to
 * the store.
 */
package beltaza;

public class PreferenceAccessHolder {

    public static PrefStore impl;

    public static boolean getBoolean(String key, boolean defValue, boolean flag, String prefName) {

        return impl.getBoolean(key, defValue, flag, prefName);

    }

    public static void putBoolean(String key, boolean value, boolean flag, String prefName) {

        impl.setBoolean(key, value, flag, prefName);

    }

    public static String getString(String key, String defValue, boolean flag, String prefName) {

        return impl.getString(key, defValue, flag, prefName);

    }

    public static void putString(String key, String value, boolean flag, String prefName) {

        impl.setString(key, value, flag, prefName);

    }

    public static int getInt(String key, int defValue, boolean flag, String prefName) {

        return impl.getInt(key, defValue, flag, prefName);

    }

    public static void putInt(String key, int value, boolean flag, String prefName) {

        impl.setInt(key, value, flag, prefName);

    }

    public static long getLong(String key, long defValue, boolean flag, String prefName) {

        return impl.getLong(key, defValue, flag, prefName);

    }

    public static void putLong(String key, long value, boolean flag, String prefName) {

        impl.setLong(key, value, flag, prefName);

    }

    /**
     * Returns nothing and reads no value: it hands the key, flag and preference name to the
     * store's removeKey.
     */
    public static void getBooleanSimple(String key, boolean flag, String prefName) {

        impl.removeKey(key, flag, prefName);

    }
}
