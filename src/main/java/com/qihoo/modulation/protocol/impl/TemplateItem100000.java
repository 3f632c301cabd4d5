/*
 * Item template for id 01_00004000_00001000 whose parse and createFromJsonString both pass every
 * argument straight to TemplateItemApk, so it behaves exactly as that base does.
 */
package com.qihoo.modulation.protocol.impl;

import android.content.Context;

import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

import org.json.JSONObject;

import beltaza.BaseRequestInfo;

/**
 * 01_00004000_00001000 类型
 */
public class TemplateItem100000 extends TemplateItemApk {

    /**
     * Adds nothing before or after the super call, so the result is whatever TemplateItemApk.parse
     * returns for the same arguments.
     */
    @Override
    public TemplateBase parse(Context context, TemplateBase father, String templateId, String containerId, long requestTs, long responseTs, BaseRequestInfo baseRequestInfo, JSONObject dataObject) {
        return super.parse(context, father, templateId, containerId, requestTs, responseTs, baseRequestInfo, dataObject);
    }

    @Override
    public TemplateBase createFromJsonString(TemplateBase father, String stringValue) {
        return super.createFromJsonString(father, stringValue);
    }
}
