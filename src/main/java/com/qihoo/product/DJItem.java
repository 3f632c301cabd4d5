package com.qihoo.product;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad item as the ad server described it (loginfo.dj), with where it was shown and when the
 * user started it.
 */
public class DJItem {
    public JSONObject rawJson;
    public String source;
    public String ckTargetUrl;
    public String asin;
    public String pvTargetUrl;
    public int apkId;
    public String targetUrl;
    public int statFinish;
    public String md5;
    public int posX;
    public String posY;
    public int from;
    public long startTime;

    /** An item has a record once its start was recorded. */
    public static boolean hasRecord(DJItem item) {
        return item != null && item.startTime > 0;
    }

    /**
     * The server's own JSON plus the position and start fields; empty when it cannot be written.
     */
    public String serialize() {
        try {
            JSONObject json = rawJson != null ? new JSONObject(rawJson.toString()) : new JSONObject();
            json.put("posx", posX);
            json.put("posy", posY);
            json.put("from", from);
            json.put("start_time", startTime);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
