package com.ak.a.a.cache;

import android.text.TextUtils;

import com.ak.base.HashUtil;
import com.ak.sdk.core.config.SdkPaths;
import com.ak.sdk.core.model.InjectTask;
import com.ak.util.BaseCache;

import org.json.JSONObject;

/**
 * Keeps each InjectTask in its own file under the ad bean folder, named by the digest of its bind
 * id, so that EventReporter finds it again by that digest.
 */
public final class CacheStore extends BaseCache {
    private final String key;

    private CacheStore(String key) {
        this.key = key;
    }

    public static void save(InjectTask task) {
        if (!TextUtils.isEmpty(task.bindId)) {
            new CacheStore(HashUtil.digest(task.bindId)).put(task);
        }
    }

    public static InjectTask load(String key) {
        return (InjectTask) new CacheStore(key).get(key);
    }

    @Override
    protected Object fromJson(JSONObject json) {
        return new InjectTask(json);
    }

    @Override
    protected String getKey() {
        return key;
    }

    @Override
    protected JSONObject toJson(Object task) {
        return ((InjectTask) task).toJson();
    }

    @Override
    protected int getVersion() {
        return MODE_ONE;
    }

    @Override
    protected String getDirectory() {
        return SdkPaths.getAdBeanDir();
    }

    @Override
    protected String getName() {
        return key;
    }
}
