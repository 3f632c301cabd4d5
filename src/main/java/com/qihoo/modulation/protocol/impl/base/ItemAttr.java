/*
 * Reads an item's package id, link, open flag and nested log info from JSON, keeping the source
 * object so toJson returns it unchanged.
 */
package com.qihoo.modulation.protocol.impl.base;

import org.json.JSONObject;

public class ItemAttr {
    public JSONObject jsonObject;

    public String apkid;

    public String app_link;

    public int need_open;

    public Loginfo loginfo = new Loginfo();


    public ItemAttr create(JSONObject fromJSON) {
        if (fromJSON == null) {
            return this;
        } else {
            jsonObject = fromJSON;
        }
        apkid = fromJSON.optString("apkid");
        app_link = fromJSON.optString("app_link");
        need_open = fromJSON.optInt("need_open");
        // Replaces the default Loginfo; when "loginfo" is absent the new one keeps dj and max
        // null.
        loginfo = new Loginfo().create(fromJSON.optJSONObject("loginfo"));
        return this;
    }

    public JSONObject toJson() {
        return jsonObject;
    }
}
