/*
 * Card template for id 01_00004000_00000000 that reuses TemplateCardBase parsing, accepts any card
 * attributes, and supplies its own clone. The clone builds a fresh instance field by field, with a
 * new unique id and no children, so the copy can be refilled and tracked apart from its source.
 */
package com.qihoo.modulation.protocol.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

import beltaza.BaseRequestInfo;

public class TemplateCard4000 extends TemplateCardBase {
    @Override
    public TemplateBase parse(Context context, TemplateBase father, String templateId, String containerId, long requestTs, long responseTs, BaseRequestInfo baseRequestInfo, JSONObject dataObject) {
        return super.parse(context, father, templateId, containerId, requestTs, responseTs, baseRequestInfo, dataObject);
    }

    @Override
    public TemplateBase createFromJsonString(TemplateBase father, String stringValue) {
        return super.createFromJsonString(father, stringValue);
    }

    /**
     * Returns true without reading dataObject, so this card adds no attribute checks of its own.
     */
    @Override
    protected boolean parseCardAttr(JSONObject dataObject) {
        return true;
    }

    @Override
    public TemplateCard4000 clone() throws CloneNotSupportedException {
        // Built with new rather than super.clone(), so only the fields assigned below carry over.
        // Father, action_num, action_type, action_page and local_runtime_pv_reported keep their
        // defaults, so the copy starts as not yet pv-reported.
        TemplateCard4000 templateCard4000 = new TemplateCard4000();

        templateCard4000.templateid = templateid;
        templateCard4000.containerid = containerid;
        templateCard4000.index = index;
        templateCard4000.requestTs = requestTs;
        templateCard4000.responseTs = responseTs;
        templateCard4000.unique_id = UUID.randomUUID().toString();

        templateCard4000.pageField = pageField;
        templateCard4000.page_session = page_session;
        templateCard4000.request_session = request_session;
        templateCard4000.action = action;
        templateCard4000.user_action = user_action;
        templateCard4000.from_cache = from_cache;

        templateCard4000.local_runtime_show_top_divider = local_runtime_show_top_divider;
        templateCard4000.local_runtime_show_bottom_divider = local_runtime_show_bottom_divider;

        templateCard4000.card_type = card_type;
        templateCard4000.min_capacity = min_capacity;
        templateCard4000.max_capacity = max_capacity;
        templateCard4000.need_filter_installed = need_filter_installed;
        templateCard4000.card_attr = card_attr;
        // Plain assignment shares the same Stat object with the source, so a change made through
        // either card is seen by both.
        templateCard4000.stat = stat;

        templateCard4000.local_dd_info_page = local_dd_info_page;
        templateCard4000.local_dd_info_x = local_dd_info_x;
        templateCard4000.local_dd_info_y = local_dd_info_y;
        templateCard4000.local_ids = local_ids;
        templateCard4000.local_fake = local_fake;
        templateCard4000.local_fill_child_xy = local_fill_child_xy;
        templateCard4000.local_has_same_card_before = local_has_same_card_before;
        // A new empty list, so children added to the copy never appear among the source's items.
        templateCard4000.items = new ArrayList<TemplateBase>();

        return templateCard4000;
    }
}
