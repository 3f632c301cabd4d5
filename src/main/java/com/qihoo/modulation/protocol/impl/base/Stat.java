/*
 * Reads a request's reporting data from JSON: type, ids, result, timing, sequence, test group,
 * label, title and raw ext text, plus a Loc parsed from the "loc" value. create keeps the source
 * object, so toJson returns it as received.
 */
package com.qihoo.modulation.protocol.impl.base;

import android.text.TextUtils;

import org.json.JSONObject;

public class Stat {
    public JSONObject jsonObject;
    public int rtp;//请求类型

    public String rid;// 底层返回的请求id

    public int rst; // 请求结果

    public int rat; // 请求所用的时间

    public String rsi; // 请求序列号

    public String ab_id; // AB组中标号

    public Loc loc = new Loc(); //回溯信息
    public String reqid; //请求Id
    /*
   *  标签信息
   */
    public String label;
    /*
     *数据上报，标题
     */
    public String title;
    /*
    * ext字段透传，不再通过自己写子字段
    */
    public String ext;

    /**
     * A null argument returns this with loc still the empty default, so loc is never null after
     * create.
     */
    public Stat create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        } else {
            this.jsonObject = jsonObject;
        }
        // optInt gives 0 for rtp, rst and rat when the key is missing or not numeric.
        rtp = jsonObject.optInt("rtp");
        rid = jsonObject.optString("rid");
        rst = jsonObject.optInt("rst");
        rat = jsonObject.optInt("rat");
        rsi = jsonObject.optString("rsi");
        ab_id = jsonObject.optString("ab_id");
        reqid = jsonObject.optString("reqid");
        label = jsonObject.optString("label");
        title = jsonObject.optString("title");
        ext = jsonObject.optString("ext");
        // loc is read as text and parsed through the String overload, which returns a new Loc
        // instead of filling the one created here.
        loc = new Loc().create(jsonObject.optString("loc"));
        return this;
    }

    public JSONObject toJson() {
        return jsonObject;
    }

    public static class Loc {
        public String pageid;
        public int viewid;
        public String mi;
        public int p1;
        public String p2;
        public int page;
        public String eid;

        /**
         * A null object returns this unchanged; absent int keys read as 0 and absent strings as
         * empty.
         */
        public Loc create(JSONObject jsonObject) {
            if (jsonObject == null) {
                return this;
            }
            pageid = jsonObject.optString("pageid");
            viewid = jsonObject.optInt("viewid");
            mi = jsonObject.optString("mi");
            p1 = jsonObject.optInt("p1");
            p2 = jsonObject.optString("p2");
            page = jsonObject.optInt("page");
            eid = jsonObject.optString("eid");
            return this;
        }

        // loc arrives as a JSON string; an empty or malformed one yields an empty Loc
        public Loc create(String jsonstring) {
            // TextUtils.isEmpty treats both null and "" as empty.
            if (TextUtils.isEmpty(jsonstring)) {
                return new Loc();
            }

            Loc loc;
            try {
                JSONObject joLoc = new JSONObject(jsonstring);
                loc = new Loc().create(joLoc);
            } catch (Exception e) {
                loc = new Loc();
            }
            return loc;
        }
    }
}
