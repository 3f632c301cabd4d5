package beltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's SharedPreferences: the Default methods use the app's default file,
 * the others a named file. A name given as "x.xml" is the file x.xml, as Android stores it.
 */
public class SharedPrefsHelper {

    private static SharedPreferences getDefault() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    private static SharedPreferences getShared(String fileName) {
        if (fileName.endsWith(".xml")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        return AppContext.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean getDefaultBoolean(String key, boolean defValue) {
        return getDefault().getBoolean(key, defValue);
    }

    public static int getDefaultInt(String key, int defValue) {
        return getDefault().getInt(key, defValue);
    }

    public static long getDefaultLong(String key, long defValue) {
        return getDefault().getLong(key, defValue);
    }

    public static String getDefaultString(String key, String defValue) {
        return getDefault().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        putDefaultBoolean(key, value);
    }

    public static void putDefaultBoolean(String key, boolean value) {
        getDefault().edit().putBoolean(key, value).apply();
    }

    public static void putDefaultInt(String key, int value) {
        getDefault().edit().putInt(key, value).apply();
    }

    public static void putDefaultLong(String key, long value) {
        getDefault().edit().putLong(key, value).apply();
    }

    public static void putDefaultString(String key, String value) {
        getDefault().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue, String fileName) {
        return getShared(fileName).getInt(key, defValue);
    }

    public static void putInt(String key, int value, String fileName) {
        getShared(fileName).edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue, String fileName) {
        return getShared(fileName).getString(key, defValue);
    }

    public static String getSharedString(String key, String defValue, String fileName) {
        return getString(key, defValue, fileName);
    }

    public static void putSharedString(String key, String value, String fileName) {
        getShared(fileName).edit().putString(key, value).apply();
    }

    public static void remove(String fileName, String key) {
        getShared(fileName).edit().remove(key).apply();
    }
}
