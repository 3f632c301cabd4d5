package com.ak.juhe.sdk;

import android.content.Context;

import com.ak.a.a.cache.CacheStore;
import com.ak.base.AppContext;
import com.ak.sdk.core.model.InjectTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands the SDK the trackers of a response that the app fetched itself, so that later events of
 * its apps are reported as for a response the SDK fetched.
 */
public final class FirmSDKDataInject {
    private final JSONObject response;

    public FirmSDKDataInject(JSONObject response) {
        this.response = response;
    }

    public void injectDataToSdk(Context context) {
        AppContext.init(context);
        JSONArray track = response.optJSONArray("track");
        if (track != null) {
            for (int i = 0; i < track.length(); i++) {
                JSONObject entry = track.optJSONObject(i);
                if (entry != null) {
                    CacheStore.save(new InjectTask(entry));
                }
            }
        }
    }
}
