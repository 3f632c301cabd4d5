/*
 * Item describing an app for installation: package name, version code, display name, size and file
 * path, stored on top of the TemplateItemBase fields. parse delegates to the base, which calls the
 * parseItemAttr override here. bChecked and bInstalled are plain flags that toJson does not write.
 */
package com.qihoo.modulation.protocol.impl;

import android.content.Context;

import com.qihoo.product.BaseResInfo;

import org.json.JSONObject;

import beltaza.BaseRequestInfo;
import beltaza.JsonPutUtil;

public class TemplateItemNeedInstall1001 extends TemplateItemBase {
    public String mPackageName;
    public int versionCode;
    public String mAppName;
    public long mAppSize;
    public String mFilePath;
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

        // These five keys must match the names read back in createFromJson, or a restored item
        // loses the values.
        JsonPutUtil.putString(json, "mPackageName", mPackageName);
        JsonPutUtil.putInt(json, "versionCode", versionCode);
        JsonPutUtil.putString(json, "mAppName", mAppName);
        JsonPutUtil.putLong(json, "mAppSize", mAppSize);
        JsonPutUtil.putString(json, "mFilePath", mFilePath);

        return json;
    }

    @Override
    public TemplateBase createFromJson(TemplateBase father, JSONObject json) {
        // The base restore runs first and fills the shared fields. Missing extra keys then give an
        // empty string or 0 instead of an error.
        super.createFromJson(father, json);
        try {
            mPackageName = json.optString("mPackageName");
            versionCode = json.optInt("versionCode");
            mAppName = json.optString("mAppName");
            mAppSize = json.optLong("mAppSize");
            mFilePath = json.optString("mFilePath");
        } catch (Throwable e) {
            return null;
        }

        return this;
    }
}
