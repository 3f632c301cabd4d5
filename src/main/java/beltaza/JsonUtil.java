/*
 * Puts a string, int or boolean into a JSONObject and swallows JSONException, so a failed put
 * leaves the object unchanged and the caller never sees an error.
 */
package beltaza;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static void putJson(JSONObject object, String field, String content){
        try {
            object.put(field, content);
        }catch (JSONException e){

        }
    }

    public static void putJsonInt(JSONObject object, String field, int content){
        try {
            object.put(field, content);
        }catch (JSONException e){

        }
    }

    public static void putJsonBoolean(JSONObject object, String field, boolean content){
        try {
            object.put(field, content);
        }catch (JSONException e){

        }
    }
}
