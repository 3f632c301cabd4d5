/*
 * Base class for feed items parsed from server JSON. parse fills the shared template fields from a
 * PageResponse and the item JSON, then passes the item_attr object to the subclass hook
 * parseItemAttr, whose false result rejects the item. toJson and createFromJson store and restore
 * the same fields under matching keys, so a cached item can be rebuilt with its parent passed back
 * in. toStatMapString and creatPreStatInfo flatten stat, session and position fields into
 * query-string fragments. toStatMapString also flags ads through the lazily built DJItem and
 * PMPItem views of item_attr.loginfo.
 */
package com.qihoo.modulation.protocol.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.modulation.protocol.impl.base.ItemAttr;
import com.qihoo.modulation.protocol.impl.base.Loginfo;
import com.qihoo.modulation.protocol.impl.base.Stat;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;
import com.qihoo.product.BaseResInfo;
import com.qihoo.product.DJItem;
import com.qihoo.product.PMPItem;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

import beltaza.BaseRequestInfo;
import beltaza.JsonPutUtil;
import beltaza.PageResponse;
import beltaza.StatHelper;

public abstract class TemplateItemBase extends TemplateBase {
    public int item_type;
    public String extension;
    public ItemAttr item_attr;

    /**
     * Lazily built caches filled by getDJItem, getPMPItem and getResInfo; once a cache is non-null
     * it is returned as is on later calls.
     */
    protected DJItem mDJItem;
    protected PMPItem mPMPItem;
    protected BaseResInfo mResInfo;

    @Override
    public TemplateBase parse(Context context, TemplateBase father, String tid, String cid,
                              long requestTs, long responseTs, BaseRequestInfo requestInfo, JSONObject json) {
        // A null item JSON yields null before any field is touched.
        if (null == json) return null;

        this.templateid = tid;
        this.containerid = cid;
        this.index = 0;
        this.requestTs = requestTs;
        this.responseTs = responseTs;
        this.unique_id = json.optString("unique_id");
        // A missing id, or the literal text null, is replaced by a random UUID, so every parsed
        // item carries a non-empty unique_id.
        if (TextUtils.isEmpty(unique_id) || unique_id.equals("null")) {
            unique_id = UUID.randomUUID().toString();
        }
        // requestInfo must be a PageResponse; any other type fails this cast with a
        // ClassCastException.
        PageResponse response = (PageResponse) requestInfo;
        this.pageField = response.pageField;
        this.page_session = response.pageSession;
        this.request_session = response.requestSession;
        this.action = response.action;
        this.user_action = response.userAction;
        this.from_cache = response.fromCache;
        this.local_runtime_show_top_divider = false;
        this.local_runtime_show_bottom_divider = false;

        this.item_type = json.optInt("item_type");
        this.extension = json.optString("extension");

        // item_attr and stat are built before the hook below runs, so both are already set when
        // parseItemAttr is called.
        this.item_attr = new ItemAttr().create(json.optJSONObject("item_attr"));
        this.stat = new Stat().create(json.optJSONObject("stat"));

        // When the subclass hook rejects the item, parse returns null; the fields assigned above
        // stay on the object, but father is not set.
        if (!parseItemAttr(json.optJSONObject("item_attr"))) {
            return null;
        }
        // Position fields start at zero and are written out as page, x and y by toStatMapString.
        this.local_dd_info_page = 0;
        this.local_dd_info_x = 0;
        this.local_dd_info_y = 0;
        this.father = father;

        return this;
    }

    protected abstract boolean parseItemAttr(JSONObject json);

    protected abstract BaseResInfo createResInfo();

    /**
     * createResInfo is called on first use; a null result is not cached, so the hook runs again on
     * the next call.
     */
    public BaseResInfo getResInfo() {
        if (mResInfo == null) {
            mResInfo = createResInfo();
        }
        return mResInfo;
    }

    public DJItem getDJItem() {
        if (mDJItem == null) {
            // item_attr and its loginfo must be non-null here. A DJItem is built only when loginfo
            // carries a dj block; otherwise null is returned and the check repeats on later calls.
            if (this.item_attr.loginfo.dj != null) {
                mDJItem = new DJItem();
                mDJItem.rawJson = this.item_attr.loginfo.dj.toJson();
                mDJItem.source = this.item_attr.loginfo.dj.source;
                mDJItem.ckTargetUrl = this.item_attr.loginfo.dj.ck_targeturl;
                mDJItem.asin = this.item_attr.loginfo.dj.asin;
                mDJItem.pvTargetUrl = this.item_attr.loginfo.dj.pv_targeturl;
                mDJItem.apkId = this.item_attr.loginfo.dj.apkid;
                mDJItem.targetUrl = this.item_attr.loginfo.dj.targeturl;
                mDJItem.statFinish = this.item_attr.loginfo.dj.stat_finish;

                mDJItem.md5 = this.item_attr.loginfo.dj.md5;
            }
        }
        return mDJItem;
    }

    public PMPItem getPMPItem() {
        if (mPMPItem == null) {
            if (this.item_attr.loginfo.max != null) {
                mPMPItem = new PMPItem();
                mPMPItem.adspaceId = this.item_attr.loginfo.max.adspace_id;
                // Only tracks that are non-null and have at least one notify URL become event
                // items; an absent or empty list adds no entries to the PMPItem.
                if (this.item_attr.loginfo.max.event_track != null && this.item_attr.loginfo.max.event_track.size() > 0) {
                    for (Loginfo.Max.EventTrack eventTrack : this.item_attr.loginfo.max.event_track) {
                        if (eventTrack != null && eventTrack.notifyUrls != null && eventTrack.notifyUrls.size() > 0) {
                            PMPItem.EventItem eventItem = new PMPItem.EventItem(eventTrack.eventType, eventTrack.notifyUrls);
                            mPMPItem.eventItems.add(eventItem);
                        }
                    }
                }
            }
        }
        return mPMPItem;
    }

    @Override
    public String toStatMapString() {
        // Each pair starts with &, so the result can be appended to an existing query string. Only
        // resurl is URL-encoded; the other values go in as they are.
        StringBuilder sb = new StringBuilder();

        sb.append("&page_session=").append(page_session);
        sb.append("&request_session=").append(request_session);
        sb.append("&user_action=").append(user_action);
        sb.append("&fromcache=").append(from_cache ? "1" : "0");
        // frompage and curpage both take pageField, and prepage takes the stat version from
        // StatHelper.
        sb.append("&frompage=").append(pageField).append("&curpage=").append(pageField);
        sb.append("&prepage=").append(StatHelper.getStatVersion());
        sb.append("&page=").append(local_dd_info_page);
        sb.append("&x=").append(local_dd_info_x);
        sb.append("&y=").append(local_dd_info_y);

        // The whole stat block is left out when stat is null; when stat is set, stat.loc must be
        // non-null.
        if (stat != null) {
            sb.append("&p1=").append(stat.loc.p1);
            sb.append("&p2=").append(stat.loc.p2);

            sb.append("&pgid=").append(stat.loc.pageid);
            sb.append("&viewid=").append(stat.loc.viewid);
            sb.append("&mi=").append(stat.loc.mi);
            sb.append("&eid=").append(stat.loc.eid);

            sb.append("&rtp=").append(stat.rtp);
            sb.append("&rid=").append(stat.rid);
            sb.append("&rst=").append(stat.rst);
            sb.append("&rat=").append(stat.rat);
            sb.append("&rsi=").append(stat.rsi);
            sb.append("&ab_id=").append(stat.ab_id);
            sb.append("&reqid=").append(stat.reqid);

            sb.append("&title=").append(stat.title);
            sb.append("&label=").append(stat.label);

            sb.append("&ext=").append(stat.ext);
        }
        // The absolute difference makes the order of the two stamps irrelevant. For example,
        // requestTs 1000 and responseTs 1350 give request_time=350, and so would the reverse.
        sb.append("&request_time=").append(Math.abs(responseTs - requestTs));

        // The apk fields are added only for TemplateItemApk subclasses, such as the Recommend and
        // FlashApp items.
        if (this instanceof TemplateItemApk) {
            sb.append("&mk=").append(((TemplateItemApk)this).item_attr_marketid);
            sb.append("&si=").append(((TemplateItemApk)this).item_attr_id);
            sb.append("&package=").append(((TemplateItemApk)this).item_attr.apkid);

            // If encoding the download URL throws, the resurl pair is left out and the rest of the
            // string is kept.
            try {
                String encodeUrl = URLEncoder.encode(((TemplateItemApk)this).item_attr_down_url, "UTF-8");
                sb.append("&resurl=").append(encodeUrl);
            } catch (Exception e) { }
        }

        // 0: not an ad, 1: DJ ad, 2: PMP ad
        int isAd = 0;
        // DJ takes precedence: an item with both a dj and a max block reports isAd=1, and
        // getPMPItem is not called.
        DJItem djItem = getDJItem();
        if (djItem != null) {
            isAd = 1;
        } else {
            PMPItem pmpItem = getPMPItem();
            if (pmpItem != null) {
                isAd = 2;
            }
        }
        sb.append("&isAd=").append(isAd);

        return sb.toString();
    }

    /**
     * Emits the same stat values under p-prefixed keys, such as prelabel, pviewid and pp1, to
     * describe this item as the previous one. Returns an empty string when stat is null.
     */
    public String creatPreStatInfo() {
        StringBuilder sb = new StringBuilder();

        if (stat != null) {
            sb.append("&prelabel=").append(stat.label);

            sb.append("&pviewid=").append(stat.loc.viewid);
            sb.append("&pmi=").append(stat.loc.mi);

            sb.append("&ptitle=").append(stat.title);

            sb.append("&pp1=").append(stat.loc.p1);
            sb.append("&pp2=").append(stat.loc.p2);

            sb.append("&ppage=").append(local_dd_info_page);

            sb.append("&peid=").append(stat.loc.eid);
        }

        return sb.toString();
    }

    @Override
    public String toJsonString() {
        // Subclasses may override toJson; a null result from an override becomes a null string
        // here.
        JSONObject json = toJson();
        if (json != null) {
            return json.toString();
        }
        return null;
    }

    @Override
    public TemplateBase createFromJsonString(TemplateBase father, String jsonString) {
        // Malformed or null text, and any throwable from createFromJson, yield null instead of
        // propagating.
        try {
            JSONObject json = new JSONObject(jsonString);
            return createFromJson(father, json);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        // Keys written here must match those read in createFromJson. father and the cached DJ, PMP
        // and resource objects are not stored.
        JSONObject json = new JSONObject();

        JsonPutUtil.putString(json, "templateid", templateid);
        JsonPutUtil.putString(json, "containerid", containerid);
        JsonPutUtil.putInt(json, "index", index);
        JsonPutUtil.putLong(json, "requestTs", requestTs);
        JsonPutUtil.putLong(json, "responseTs", responseTs);
        JsonPutUtil.putString(json, "unique_id", unique_id);
        JsonPutUtil.putString(json, "pageField", pageField);
        JsonPutUtil.putString(json, "page_session", page_session);
        JsonPutUtil.putString(json, "request_session", request_session);
        JsonPutUtil.putInt(json, "action", action);
        JsonPutUtil.putInt(json, "user_action", user_action);
        JsonPutUtil.putBoolean(json, "from_cache", from_cache);
        JsonPutUtil.putBoolean(json, "local_runtime_show_top_divider", local_runtime_show_top_divider);
        JsonPutUtil.putBoolean(json, "local_runtime_show_bottom_divider", local_runtime_show_bottom_divider);

        JsonPutUtil.putInt(json, "item_type", item_type);
        JsonPutUtil.putString(json, "extension", extension);

        // item_attr and stat must be non-null, since their toJson is called directly.
        JsonPutUtil.putObject(json, "item_attr", item_attr.toJson());
        JsonPutUtil.putObject(json, "stat", stat.toJson());

        JsonPutUtil.putInt(json, "local_dd_info_page", local_dd_info_page);
        JsonPutUtil.putInt(json, "local_dd_info_x", local_dd_info_x);
        JsonPutUtil.putInt(json, "local_dd_info_y", local_dd_info_y);

        return json;
    }

    @Override
    public TemplateBase createFromJson(TemplateBase father, JSONObject json) {
        try {
            // Missing keys fall back to the opt defaults (empty string, 0 or false) rather than
            // failing.
            templateid = json.optString("templateid");
            containerid = json.optString("containerid");
            index = json.optInt("index");
            requestTs = json.optLong("requestTs");
            responseTs = json.optLong("responseTs");
            unique_id = json.optString("unique_id");
            pageField = json.optString("pageField");
            page_session = json.optString("page_session");
            request_session = json.optString("request_session");
            action = json.optInt("action");
            user_action = json.optInt("user_action");
            from_cache = json.optBoolean("from_cache");
            local_runtime_show_top_divider = json.optBoolean("local_runtime_show_top_divider");
            local_runtime_show_bottom_divider = json.optBoolean("local_runtime_show_bottom_divider");

            item_type = json.optInt("item_type");
            extension = json.optString("extension");

            item_attr = new ItemAttr().create(json.optJSONObject("item_attr"));
            stat = new Stat().create(json.optJSONObject("stat"));

            // The stored item_attr JSON goes through the subclass hook again, so a restored item
            // is checked by the same rule as a freshly parsed one.
            if (!parseItemAttr(json.optJSONObject("item_attr"))) {
                return null;
            }

            local_dd_info_page = json.optInt("local_dd_info_page");
            local_dd_info_x = json.optInt("local_dd_info_x");
            local_dd_info_y = json.optInt("local_dd_info_y");
            // father is not part of the stored JSON, so the caller supplies it on restore.
            this.father = father;

        } catch (Throwable e) {
            return null;
        }

        return this;
    }
}
