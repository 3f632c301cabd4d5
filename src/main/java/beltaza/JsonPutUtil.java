/*
 * Wraps JSONObject.put for strings, numbers, booleans, objects and arrays, and swallows
 * JSONException so callers need no try block. A put that throws leaves the object as it was, and
 * the caller is not told.
 */
package beltaza;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPutUtil {
    public static void putString(JSONObject json, String key, String value) {
        try {
            // A null key makes put throw; that exception is ignored here, so the value is silently
            // dropped.
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static void putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static void putLong(JSONObject json, String key, long value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static void putBoolean(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static void putObject(JSONObject out, String key, JSONObject value) {
        try {
            out.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static void putArray(JSONObject out, String key, JSONArray value) {
        try {
            out.put(key, value);
        } catch (JSONException ignored) {
        }
    }

}
