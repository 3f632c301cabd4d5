/*
 * Flash-app item that keeps the TemplateItemApk parsing and adds a bChecked selection flag.
 */
package com.qihoo.modulation.protocol.impl;

import android.content.Context;

import com.qihoo.modulation.protocol.impl.base.ItemAttr;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

import org.json.JSONObject;

import beltaza.BaseRequestInfo;

public class TemplateItemFlashApp1003 extends TemplateItemApk {
    public boolean bChecked = false;

    @Override
    public TemplateBase parse(Context context, TemplateBase father, String tid, String cid, long requestTs, long responseTs, BaseRequestInfo requestInfo, JSONObject json) {
        return super.parse(context, father, tid, cid, requestTs, responseTs, requestInfo, json);
    }

    /**
     * Fills the item straight from an item_attr object without calling parse: item_attr is rebuilt
     * from json, then the TemplateItemApk hook reads it. Session, stat and timestamp fields stay
     * unset.
     */
    public boolean parseItemAttrOutter(JSONObject json) {
        this.item_attr = new ItemAttr().create(json);
        return super.parseItemAttr(json);
    }
}
