/*
 * Defines the shared state and contract for every template node: identity and request metadata,
 * paging and session fields, runtime position and divider flags, a Stat holder, and child
 * templates that form a tree through father. Subclasses build instances from server data with
 * parse, or from stored JSON with createFromJson or createFromJsonString. They turn instances back
 * out with toJson, toJsonString and toStatMapString.
 */
package com.qihoo.modulation.protocol.impl;

import android.content.Context;

import com.qihoo.modulation.protocol.impl.base.Stat;

import java.util.List;

import org.json.JSONObject;

import beltaza.BaseRequestInfo;

public abstract class TemplateBase {

    /**
     * Parent in the template tree; each abstract build method takes the parent as its father
     * argument.
     */
    public TemplateBase father;

    // 从请求参数或上字段
    public String templateid;
    public String containerid;
    public int index;  // 当前模版所在列表的index
    public long requestTs;
    public long responseTs;

    public String pageField;
    public String page_session;
    public String request_session;
    public int action;
    public int user_action;
    public boolean from_cache;

    public int action_num;

    public int action_type;
    public int action_page;
    public boolean local_runtime_pv_reported;                              // 是否已经上报过pv

    /**
     * TemplateCard4000.clone assigns a fresh random UUID here rather than copying the source's
     * value.
     */
    public String unique_id;                                                 // 每次创建item都要更新唯一ID
    ///*******************************************************************///


    ///*** ------------------------------------------------- 协议字段 ----------------------------------------------------***///
    public List<TemplateBase> items;// 模版中可以包含的所有可能的子模版
    ///*******************************************************************///


    ///*** ------------------------------------------------- 主要带的统计信息 ----------------------------------------------------***///
    public Stat stat;
    ///*******************************************************************///


    ///*** ------------------------------------------------- 模版运行期间可能会用到的一些东东 ----------------------------------------------------***///
    public int local_dd_info_page;		                  // 所在列表的页号
    public int local_dd_info_x;		                  // item在列表中的位置（x轴）
    public int local_dd_info_y;		                  // item在列表中的位置（y轴）

    public boolean local_runtime_show_top_divider;                           //是否显示顶部分隔线
    public boolean local_runtime_show_bottom_divider;	                      //是否显示底部分隔线
    ///*******************************************************************///


    ///*** ------------------------------------------------- 业务逻辑 ----------------------------------------------------***///
    public abstract TemplateBase parse(Context context, TemplateBase father, String templateId, String containerId, long requestTs, long responseTs, BaseRequestInfo requestInfo, JSONObject dataObject);

    public abstract TemplateBase createFromJsonString(TemplateBase father, String stringValue);
    public abstract TemplateBase createFromJson(TemplateBase father, JSONObject jsonValue);
    public abstract String toStatMapString();
    public abstract String toJsonString();
    public abstract JSONObject toJson();
    ///*******************************************************************///
}
