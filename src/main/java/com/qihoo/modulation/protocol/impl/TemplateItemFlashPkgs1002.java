/*
 * Item holding an app's package name, display name and size, stored on top of the TemplateItemBase
 * fields. parse delegates to the base, which calls the parseItemAttr override here. bChecked and
 * bInstalled are plain flags that toJson does not write.
 */
package com.qihoo.modulation.protocol.impl;

import android.content.Context;

import com.qihoo.product.BaseResInfo;

import org.json.JSONObject;

import beltaza.BaseRequestInfo;
import beltaza.JsonPutUtil;

public class TemplateItemFlashPkgs1002 extends TemplateItemBase {
    public String mPackageName;
    public String mAppName;
    public long mAppSize;
    public boolean bChecked = false;
    public boolean bInstalled = false;

    @Override
    public TemplateBase parse(Context context, TemplateBase father, String tid, String cid, long requestTs, long responseTs, BaseRequestInfo requestInfo, JSONObject json) {
        return super.parse(context, father, tid, cid, requestTs, responseTs, requestInfo, json);
    }

    @Override
    public boolean parseItemAttr(JSONObject json) {
        return false;
    }

    @Override
    public BaseResInfo createResInfo() {
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        // The three extra keys must match the names read back in createFromJson.
        JsonPutUtil.putString(json, "mPackageName", mPackageName);
        JsonPutUtil.putString(json, "mAppName", mAppName);
        JsonPutUtil.putLong(json, "mAppSize", mAppSize);

        return json;
    }

    @Override
    public TemplateBase createFromJson(TemplateBase father, JSONObject json) {
        // The base restore runs first and fills the shared fields. The extra fields are then read,
        // with an empty string or 0 when a key is absent.
        super.createFromJson(father, json);
        try {
            mPackageName = json.optString("mPackageName");
            mAppName = json.optString("mAppName");
            mAppSize = json.optLong("mAppSize");
        } catch (Throwable e) {
            return null;
        }

        return this;
    }
}
