/*
 * Reads and writes single values in a private SharedPreferences file, picking the typed accessor
 * from the runtime type of the value or default. A null or empty file name maps to the default
 * file "share_data". Writes use apply. The typed wrappers box primitives for getPref and putPref
 * and unbox the Object that getPref returns.
 */
package beltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class SharedPrefUtil {
    private static String defaultFileName() {
        return "share_data";
    }

    /**
     * Returns fileName unchanged unless it is null, empty or already the default name, so "" and
     * null both open share_data.
     */
    private static String resolveFileName(String fileName){
        if(TextUtils.isEmpty(fileName) || defaultFileName().equals(fileName))
            return defaultFileName();
        return  fileName;
    }

    /**
     * Dispatches on obj's class: String, Integer, Boolean, Float, Long or Set. A null obj removes
     * the key, and any other type leaves the file unchanged, though apply still runs.
     */
    public static void putPref(String fileName, Context c, String key, Object obj) {
        SharedPreferences.Editor et = c.getSharedPreferences(resolveFileName(fileName), Context.MODE_PRIVATE).edit();
        if (obj instanceof String) {
            String s = (String) obj;
            et.putString(key, s);
        } else if (obj instanceof Integer) {
            Integer i = (Integer) obj;
            et.putInt(key, i.intValue());
        } else if (obj instanceof Boolean) {
            Boolean b = (Boolean) obj;
            et.putBoolean(key, b.booleanValue());
        } else if (obj instanceof Float) {
            Float f = (Float) obj;
            et.putFloat(key, f.floatValue());
        } else if (obj instanceof Long) {
            Long l = (Long) obj;
            et.putLong(key, l.longValue());
        } else if (obj instanceof Set) {
            // The cast is unchecked, so the element types are not verified here.
            Set<String> sets = (Set<String>) obj;
            et.putStringSet(key, sets);
        } else if (obj == null) {
            et.remove(key);
        }
        et.apply();
    }

    /**
     * The default's class picks the getter, so def must be boxed to the stored type. A null def
     * reads the key as a String, and any other def type returns null.
     */
    public static Object getPref(String fileName, Context c, String key, Object def) {
        Object obj = null;
        // Mode 0 is MODE_PRIVATE, the same mode putPref uses.
        SharedPreferences pref = c.getSharedPreferences(SharedPrefUtil.resolveFileName(fileName), 0);
        if (def instanceof String) {
            obj = pref.getString(key, (String) def);
        } else if (def instanceof Integer) {
            obj = Integer.valueOf(pref.getInt(key, ((Integer) def).intValue()));
        } else if (def instanceof Boolean) {
            obj = Boolean.valueOf(pref.getBoolean(key, ((Boolean) def).booleanValue()));
        } else if (def instanceof Float) {
            obj = Float.valueOf(pref.getFloat(key, ((Float) def).floatValue()));
        } else if (def instanceof Long) {
            obj = Long.valueOf(pref.getLong(key, ((Long) def).longValue()));
        } else if (def instanceof Set) {
            obj = pref.getStringSet(key, (Set) def);
        } else if (def == null) {
            obj = pref.getString(key, null);
        }
        return obj;
    }

    public static String getString(String fileName, Context c, String key, String def) {
        return (String) SharedPrefUtil.getPref(fileName, c, key, def);
    }

    public static void putString(String fileName, Context c, String key, String s) {
        SharedPrefUtil.putPref(fileName, c, key, s);
    }

    public static int getInt(String fileName, Context c, String key, int def) {
        // The int default always selects the Integer branch, so the cast holds unless the key
        // stores another type, in which case getInt throws ClassCastException.
        return ((Integer) SharedPrefUtil.getPref(fileName, c, key, def)).intValue();
    }

    public static void putInt(String fileName, Context c, String key, int obj) {
        // The int autoboxes to Integer, so putPref stores it with putInt; the other put wrappers
        // box the same way.
        SharedPrefUtil.putPref(fileName, c, key, obj);
    }

    /**
     * Checks the type before unboxing and falls back to 0, not def, if getPref returns something
     * other than a Long. With a long default, getPref always returns a Long, so a missing key
     * yields def.
     */
    public static long getLong(String fileName, Context c, String key, long def) {
        Object obj = SharedPrefUtil.getPref(fileName, c, key, def);
        long result = 0;
        if (obj != null && obj instanceof Long) {
            result = ((Long) obj).longValue();
        }
        return result;
    }

    public static void putLong(String fileName, Context c, String key, long obj) {
        SharedPrefUtil.putPref(fileName, c, key, obj);
    }

    public static boolean getBoolean(String fileName, Context c, String key, boolean def) {
        return ((Boolean) SharedPrefUtil.getPref(fileName, c, key, def)).booleanValue();
    }

    public static void putBoolean(String fileName, Context c, String key, boolean b) {
        SharedPrefUtil.putPref(fileName, c, key, b);
    }

    /**
     * Same effect as putPref with a null value: the key is removed from the resolved file.
     */
    public static void removePref(String fileName, Context ctx, String key) {
        SharedPreferences.Editor et = ctx.getSharedPreferences(resolveFileName(fileName), Context.MODE_PRIVATE).edit();
        et.remove(key);
        et.apply();
    }
}
