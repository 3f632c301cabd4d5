/*
 * Card template for id 09_00002002_00000000 that takes parsing and JSON-string building unchanged
 * from TemplateCardBase and accepts any card attributes.
 */
package com.qihoo.modulation.protocol.impl;

import android.content.Context;

import org.json.JSONObject;

import beltaza.BaseRequestInfo;

public class TemplateCardRecommend2002 extends TemplateCardBase {
    @Override
    public TemplateBase parse(Context context, TemplateBase father, String templateId, String containerId, long requestTs, long responseTs, BaseRequestInfo baseRequestInfo, JSONObject dataObject) {
        return super.parse(context, father, templateId, containerId, requestTs, responseTs, baseRequestInfo, dataObject);
    }

    @Override
    public TemplateBase createFromJsonString(TemplateBase father, String stringValue) {
        return super.createFromJsonString(father, stringValue);
    }

    /**
     * Always returns true without reading dataObject, so no attribute check can reject this card.
     */
    @Override
    protected boolean parseCardAttr(JSONObject dataObject) {
        return true;
    }
}
