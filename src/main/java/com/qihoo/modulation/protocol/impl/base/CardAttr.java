/*
 * Holds a card's display attributes read from a JSON object: create copies the string fields out
 * and keeps the source object, and toJson hands that same object back rather than building a new
 * one.
 */
package com.qihoo.modulation.protocol.impl.base;

import org.json.JSONObject;

public class CardAttr {
    public JSONObject jsonObject;

    public boolean isShowTitle;

    public String title;//    "title" : "应用推荐",

    public String bgimg;//    "bgimg" : "",

    public String bgcolor;//    "bgcolor" : "",

    public String action_text;//    "action_text" : "",

    public String action_color;//    "action_color" : "",

    public String action_jump;//    "action_jump" : ""

    /*
        标签信息
    */
    public String label;

    public String label_bg_color;//生成标签背景色；

    public String label_text_color;//标签文字颜色；

    public CardAttr() {

    }

    /**
     * A null argument returns this untouched, so jsonObject stays null and toJson then returns
     * null; missing keys come back from optString as empty strings, not null.
     */
    public CardAttr create(JSONObject fromJson) {
        if (fromJson == null) {
            return this;
        } else {
            jsonObject = fromJson;
        }
        title = fromJson.optString("title");
        bgimg = fromJson.optString("bgimg");
        bgcolor = fromJson.optString("bgcolor");
        action_text = fromJson.optString("action_text");
        action_color = fromJson.optString("action_color");
        action_jump = fromJson.optString("action_jump");
        label = fromJson.optString("label");
        label_bg_color = fromJson.optString("label_bg_color");
        label_text_color = fromJson.optString("label_text_color");
        return this;
    }

    public JSONObject toJson() {
        return jsonObject;
    }
}
