/*
 * Parses an item's nested log info into two optional parts: a Dj record of download and tracking
 * fields, and a Max record with an ad space, a fallback and a list of event tracks. Loginfo.create
 * drives both nested create calls. Max builds its list through EventTrack.createList, which builds
 * each EventTrack from one array element. Only Dj can be written back out, through a rebuilt
 * JSONObject.
 */
package com.qihoo.modulation.protocol.impl.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import beltaza.JsonPutUtil;

public class Loginfo {
    public Dj dj;
    public Max max;

    /**
     * A null object leaves dj and max as they were, which for a new Loginfo means null.
     */
    public Loginfo create(JSONObject jsonObject) {
        if (jsonObject != null) {
            dj = new Dj().create(jsonObject.optJSONObject("dj"));
            max = new Max().create(jsonObject.optJSONObject("max"));
        }
        return this;
    }

    public static class Max {
        public String adspace_id;
        public String backup_type;
        public String backup_url;
        public List<EventTrack> event_track;

        public Max create(JSONObject jsonObject) {
            // Unlike Loginfo.create, a null object yields null rather than this, so the caller's
            // max field becomes null when the key is missing.
            if (jsonObject == null) return null;
            adspace_id = jsonObject.optString("adspace_id");
            backup_type = jsonObject.optString("backup_type");
            backup_url = jsonObject.optString("backup_url");
            event_track = EventTrack.createList(jsonObject.optJSONArray("event_track"));
            return this;
        }

        public static class EventTrack {
            public String eventType;
            public List<String> notifyUrls = new ArrayList<String>();
            public EventTrack create(JSONObject json){
                // A null object yields an empty track with a null eventType and no URLs, so
                // non-object entries in the array still take a slot in the list.
                if (json == null) {
                    return this;
                }
                eventType = json.optString("event_type");
                JSONArray jsonArray = json.optJSONArray("notify_url");
                if(jsonArray != null && jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // Each element is taken as text, so a numeric entry such as 5 is stored as
                        // "5".
                        String notifyUrl = jsonArray.optString(i);
                        if(notifyUrl != null){
                            notifyUrls.add(notifyUrl);
                        }
                    }
                }
                return this;
            }

            public static List<EventTrack> createList(JSONArray array) {
                List<EventTrack> eventTrackList = null;
                // Both a null and an empty array give null, not an empty list, so readers of
                // event_track must check for null; an array of three elements gives a list of
                // three tracks.
                if (array == null || array.length() <= 0) {
                    return eventTrackList;
                }
                eventTrackList = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    EventTrack eventTrack = new EventTrack().create(jsonObject);
                    if (eventTrack != null){
                        eventTrackList.add(eventTrack);
                    }
                }

                return eventTrackList;
            }
        }

    }

    public static class Dj {
        public String source;
        public String asin;
        public String pv_targeturl;
        public String ck_targeturl;
        public String md5;
        public long pkgsize;
        public String hash;
        public int apkid;
        public String targeturl;
        public int stat_finish;

        public Dj create(JSONObject jsonObject) {
            if (jsonObject == null) return null;
            source = jsonObject.optString("source");
            asin = jsonObject.optString("asin");
            pv_targeturl = jsonObject.optString("pv_targeturl");
            ck_targeturl = jsonObject.optString("ck_targeturl");
            md5 = jsonObject.optString("md5");
            pkgsize = jsonObject.optLong("pkgsize");
            hash = jsonObject.optString("hash");
            apkid = jsonObject.optInt("apkid");
            targeturl = jsonObject.optString("targeturl");
            // stat_finish falls back to 0 when absent or not a number.
            stat_finish = jsonObject.optInt("stat_finish", 0);
            return this;
        }

        /**
         * Builds a fresh object from the current fields, so changes made after create are written
         * out, unlike the toJson methods that return the stored source.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            JsonPutUtil.putString(jsonObject, "source", source);
            JsonPutUtil.putString(jsonObject, "asin", asin);
            JsonPutUtil.putString(jsonObject, "pv_targeturl", pv_targeturl);
            JsonPutUtil.putString(jsonObject, "ck_targeturl", ck_targeturl);
            JsonPutUtil.putString(jsonObject, "md5", md5);
            JsonPutUtil.putLong(jsonObject, "pkgsize", pkgsize);
            JsonPutUtil.putString(jsonObject, "hash", hash);
            JsonPutUtil.putInt(jsonObject, "apkid", apkid);
            JsonPutUtil.putString(jsonObject, "targeturl", targeturl);
            JsonPutUtil.putInt(jsonObject, "stat_finish", stat_finish);
            return jsonObject;
        }

    }
}
