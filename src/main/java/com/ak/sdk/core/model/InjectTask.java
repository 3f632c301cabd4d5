package com.ak.sdk.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One entry of a response's "track" array: the bind id of an app and the tracker URLs to call
 * when it is shown, clicked, downloaded, installed or activated.
 */
public final class InjectTask {
    public final String bindId;
    public final ArrayList<String> exposureTrackers;
    public final ArrayList<String> clickTrackers;
    public final ArrayList<String> installedTrackers;
    public final ArrayList<String> activateTrackers;
    public final ArrayList<String> downloadStartTrackers;
    public final ArrayList<String> downloadCompleteTrackers;
    private final JSONObject json;

    public InjectTask(JSONObject json) {
        this.json = json;
        bindId = json.optString("bindid");
        exposureTrackers = urls(json, "exposure_trackers");
        clickTrackers = urls(json, "click_trackers");
        installedTrackers = urls(json, "installed_trackers");
        activateTrackers = urls(json, "activate_trackers");
        downloadStartTrackers = urls(json, "download_start_trackers");
        downloadCompleteTrackers = urls(json, "download_complete_trackers");
    }

    public JSONObject toJson() {
        return json;
    }

    private static ArrayList<String> urls(JSONObject json, String name) {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray array = json.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
