/*
 * Builds a card model from one JSON object in a page response, and saves and restores it as JSON.
 * parse copies the request metadata from the PageResponse and the card-level settings. It then
 * asks the subclass's parseCardAttr to accept the raw card_attr object, has TemplateFactory parse
 * the child items, and runs filterItems. filterItems works on the shared items list in a fixed
 * order: drop installed apk items, enforce the min/max capacity, then number what is left. toJson
 * writes the fields under their own keys, and createFromJson reads those keys back and repeats the
 * attr check and filtering.
 */
package com.qihoo.modulation.protocol.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.modulation.protocol.impl.base.CardAttr;
import com.qihoo.modulation.protocol.impl.base.Stat;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

import beltaza.AppPackageManager;
import beltaza.BaseRequestInfo;
import beltaza.JsonPutUtil;
import beltaza.TemplateFactory;
import beltaza.PageResponse;

/**
 * 推荐应用栏目
 */
public abstract class TemplateCardBase extends TemplateBase {

    /**
     * Base for cards. Parsing is accepted only if parseCardAttr passes and the item list survives
     * filtering and the capacity checks.
     */
    public int card_type;

    /**
     * Built by CardAttr.create from the "card_attr" object, and written back through its own
     * toJson when the card is saved.
     */
    public CardAttr card_attr;
    public int min_capacity;// 最小个数
    public int max_capacity;// 最大个数
    /**
     * True by default; parse also defaults it to 1 when the key is absent.
     */
    public boolean need_filter_installed = true;

    /**
     * parse resets these four to null or false, while toJson and createFromJson carry their
     * current values across a save and restore.
     */
    public String local_ids;
    public boolean local_fake;
    public boolean local_fill_child_xy;
    public boolean local_has_same_card_before;

    /**
     * Returns this card when accepted and null when dataObject is null, parseCardAttr refuses, or
     * filterItems rejects the items.
     */
    @Override
    public TemplateBase parse(Context context, TemplateBase father, String templateId, String containerId, long requestTs, long responseTs, BaseRequestInfo baseRequestInfo, JSONObject dataObject) {
        if (dataObject == null) {
            return null;
        }
        this.templateid = templateId;
        this.containerid = containerId;
        this.index = 0;
        this.requestTs = requestTs;
        this.responseTs = responseTs;
        // A fresh random id is made on every parse; createFromJson instead restores the saved one,
        // so a restored card keeps its id.
        this.unique_id = UUID.randomUUID().toString();

        // Each cast requires baseRequestInfo to be a PageResponse; any other type throws
        // ClassCastException here before any child is parsed.
        this.pageField = ((PageResponse)baseRequestInfo).pageField;
        this.page_session = ((PageResponse)baseRequestInfo).pageSession;
        this.request_session = ((PageResponse)baseRequestInfo).requestSession;
        this.action = ((PageResponse)baseRequestInfo).action;
        this.user_action = ((PageResponse)baseRequestInfo).userAction;
        this.from_cache = ((PageResponse)baseRequestInfo).fromCache;
        // The top divider is shown only when "top_divider" is exactly 1. The bottom divider is
        // shown unless "bottom_divider" is present and not 1.
        this.local_runtime_show_top_divider = dataObject.optInt("top_divider", 0) == 1;
        this.local_runtime_show_bottom_divider = dataObject.optInt("bottom_divider", 1) == 1;

        this.card_type = dataObject.optInt("card_type"); // 注意：这个值可能是0
        // A missing min or max reads as 0, which turns off the capacity checks in handleCapacity.
        this.min_capacity = dataObject.optInt("min_capacity");
        this.max_capacity = dataObject.optInt("max_capacity");
        this.need_filter_installed = dataObject.optInt("need_filter_installed", 1) == 1;

        // card_attr and stat are built before the acceptance check, so they are already replaced
        // even when the card is then rejected.
        this.card_attr = new CardAttr().create(dataObject.optJSONObject("card_attr"));
        this.stat = new Stat().create(dataObject.optJSONObject("stat"));

        // Checked before any items are parsed, so a rejected card costs no child parsing.
        if (!parseCardAttr(dataObject.optJSONObject("card_attr"))) {
            return null;
        }

        // 相关运行时属性初始化
        this.local_dd_info_page = 0;
        this.local_dd_info_x = 0;
        this.local_dd_info_y = 0;

        // Fresh defaults for parse, unlike createFromJson, where local_ids becomes an empty string
        // rather than null when absent.
        this.local_ids = null;
        this.local_fake = false;
        this.local_fill_child_xy = false;
        this.local_has_same_card_before = false;

        // 相关数据初始化
        this.father = father;
        // father is set first, and this card is passed to the factory as the parent of each child
        // item.
        this.items = TemplateFactory.parseItems(context, this, requestTs, responseTs, baseRequestInfo, dataObject.optJSONArray("items"));
        if (!filterItems()) {
            return null;
        }

        return this;
    }

    /**
     * Order matters. Installed items are removed first, so min_capacity counts only what remains.
     * Indexes are assigned last, so they match the trimmed list. Returns false only when
     * handleCapacity rejects the card.
     */
    protected boolean filterItems() {
        if (isNeedFilterInstalled()) {
            filterInstalled();
        }
        boolean handle = handleCapacity();
        if (!handle) {
            return false;
        }
        fillItemIndex();
        return true;
    }


    /**
     * Subclasses can override this to skip or force the installed-package filter regardless of the
     * JSON flag.
     */
    protected boolean isNeedFilterInstalled() {
        return this.need_filter_installed;
    }

    /**
     * Removes a TemplateItemApk when its apkid is non-empty and isPackageAllowed returns true,
     * unless item_attr_force_show is "1". Null and non-apk items are kept.
     */
    protected void filterInstalled() {
        // A null list is left as it is; handleCapacity then decides whether a card without items
        // is accepted.
        if (this.items != null) {
            Iterator<TemplateBase> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                TemplateBase item = iterator.next();
                if (item != null) {
                    if (item instanceof TemplateItemApk) {
                        if (!TextUtils.isEmpty(((TemplateItemApk) item).item_attr_apkid)) {
                            if (AppPackageManager.getInstance().isPackageAllowed(((TemplateItemApk) item).item_attr_apkid) && !"1".equals(((TemplateItemApk) item).item_attr_force_show)) {
                                // Removal goes through the iterator to avoid
                                // ConcurrentModificationException.
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    protected boolean handleCapacity() {
        // If either bound is 0 or less, or min exceeds max, no limits apply and the card is
        // accepted, even with null items.
        if (this.min_capacity <= 0 || this.max_capacity <= 0 || this.min_capacity > this.max_capacity) {
            return true;
        }
        // Example with min 2 and max 4: one item rejects the card, three are kept unchanged, and
        // six are cut to four.
        if (this.items == null || this.items.size() < this.min_capacity) {
            return false;
        }

        // 对数据做容量裁剪
        if (this.items.size() > this.max_capacity) {
            // subList is a view backed by the original list. With max 4 and 6 items, the first 4
            // are kept.
            this.items = this.items.subList(0, this.max_capacity);
        }

        return true;
    }

    /**
     * Example: the third child gets index 2 and local_dd_info_x 3.
     */
    protected void fillItemIndex() {
        // Indexes are rewritten from scratch, so values restored by createFromJson are replaced by
        // positions in the current list.
        if (this.items != null && this.items.size() > 0) {
            for (int subscript = 0; subscript < this.items.size(); subscript++) {
                this.items.get(subscript).index = subscript;
                this.items.get(subscript).local_dd_info_x = subscript + 1;
            }
        }
    }

    /**
     * Receives the raw "card_attr" object, which is null when the key is missing, so
     * implementations must handle null. Returning false rejects the card in both parse and
     * createFromJson.
     */
    protected abstract boolean parseCardAttr(JSONObject dataObject);

    @Override
    public TemplateCardBase clone() throws CloneNotSupportedException {
        return null;
    }

    @Override
    public String toStatMapString() {
        return null;
    }

    /**
     * Delegates to toJson, so a subclass that overrides toJson also changes this string.
     */
    @Override
    public String toJsonString() {
        JSONObject jsonObject = toJson();
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return null;
    }

    /**
     * Any failure, whether from malformed or null text or from createFromJson, is caught and the
     * method returns null.
     */
    @Override
    public TemplateBase createFromJsonString(TemplateBase father,String stringValue) {
        JSONObject jsonObject = null;
        TemplateBase TemplateBase = null;
        try {
            jsonObject = new JSONObject(stringValue);
            TemplateBase = createFromJson(father,jsonObject);
        }
        catch (Throwable t) {
        }
        return TemplateBase;
    }

    /**
     * The divider flags go out under their runtime key names, not "top_divider" and
     * "bottom_divider", so this output is meant for createFromJson rather than parse.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        JsonPutUtil.putString(jsonObject, "templateid", templateid);
        JsonPutUtil.putString(jsonObject, "containerid", containerid);
        JsonPutUtil.putInt(jsonObject, "index", index);
        JsonPutUtil.putLong(jsonObject, "requestTs", requestTs);
        JsonPutUtil.putLong(jsonObject, "responseTs", responseTs);
        JsonPutUtil.putString(jsonObject, "unique_id", unique_id);

        JsonPutUtil.putString(jsonObject, "pageField", pageField);
        JsonPutUtil.putString(jsonObject, "page_session", page_session);
        JsonPutUtil.putString(jsonObject, "request_session", request_session);
        JsonPutUtil.putInt(jsonObject, "action", action);
        JsonPutUtil.putInt(jsonObject, "user_action", user_action);

        JsonPutUtil.putBoolean(jsonObject, "from_cache", from_cache);

        JsonPutUtil.putBoolean(jsonObject, "local_runtime_show_top_divider", local_runtime_show_top_divider);
        JsonPutUtil.putBoolean(jsonObject, "local_runtime_show_bottom_divider", local_runtime_show_bottom_divider);

        JsonPutUtil.putInt(jsonObject, "card_type", card_type);
        JsonPutUtil.putInt(jsonObject, "min_capacity", min_capacity);
        JsonPutUtil.putInt(jsonObject, "max_capacity", max_capacity);
        JsonPutUtil.putBoolean(jsonObject, "need_filter_installed", need_filter_installed);

        JsonPutUtil.putObject(jsonObject, "card_attr", card_attr.toJson());
        JsonPutUtil.putObject(jsonObject, "stat", stat.toJson());

        JsonPutUtil.putInt(jsonObject, "local_dd_info_page", local_dd_info_page);
        JsonPutUtil.putInt(jsonObject, "local_dd_info_x", local_dd_info_x);
        JsonPutUtil.putInt(jsonObject, "local_dd_info_y", local_dd_info_y);

        JsonPutUtil.putString(jsonObject, "local_ids", local_ids);
        JsonPutUtil.putBoolean(jsonObject, "local_fake", local_fake);
        JsonPutUtil.putBoolean(jsonObject, "local_fill_child_xy", local_fill_child_xy);
        JsonPutUtil.putBoolean(jsonObject, "local_has_same_card_before", local_has_same_card_before);

        // The saved items are the list after filtering and trimming, so a restored card starts
        // from the reduced set.
        JsonPutUtil.putArray(jsonObject, "items", TemplateFactory.toJsonArray(this.items));

        return jsonObject;
    }

    /**
     * Restores fields from the keys written by toJson. Missing keys fall back to opt defaults, not
     * the defaults parse uses.
     */
    @Override
    public TemplateBase createFromJson(TemplateBase father,JSONObject jsonValue) {
        try {
            this.templateid = jsonValue.optString("templateid");
            this.containerid = jsonValue.optString("containerid");
            this.index = jsonValue.optInt("index");
            this.requestTs = jsonValue.optLong("requestTs");
            this.responseTs = jsonValue.optLong("responseTs");
            this.unique_id = jsonValue.optString("unique_id");

            this.pageField = jsonValue.optString("pageField");
            this.page_session = jsonValue.optString("page_session");
            this.request_session = jsonValue.optString("request_session");
            this.action = jsonValue.optInt("action");
            this.user_action = jsonValue.optInt("user_action");

            this.from_cache = jsonValue.optBoolean("from_cache");

            // A missing key reads as false here, so the bottom divider is hidden on restore,
            // whereas parse shows it by default.
            this.local_runtime_show_top_divider = jsonValue.optBoolean("local_runtime_show_top_divider");
            this.local_runtime_show_bottom_divider = jsonValue.optBoolean("local_runtime_show_bottom_divider");

            this.card_type = jsonValue.optInt("card_type");
            this.min_capacity = jsonValue.optInt("min_capacity");
            this.max_capacity = jsonValue.optInt("max_capacity");
            // Absent means false on restore, which turns the installed filter off, while parse
            // treats an absent "need_filter_installed" as on.
            this.need_filter_installed = jsonValue.optBoolean("need_filter_installed");

            this.card_attr = new CardAttr().create(jsonValue.optJSONObject("card_attr"));
            this.stat = new Stat().create(jsonValue.optJSONObject("stat"));

            if (!parseCardAttr(jsonValue.optJSONObject("card_attr"))) {
                return null;
            }

            this.local_dd_info_page = jsonValue.optInt("local_dd_info_page");
            this.local_dd_info_x = jsonValue.optInt("local_dd_info_x");
            this.local_dd_info_y = jsonValue.optInt("local_dd_info_y");
            this.local_ids = jsonValue.optString("local_ids");
            this.local_fake = jsonValue.optBoolean("local_fake");
            this.local_fill_child_xy = jsonValue.optBoolean("local_fill_child_xy");
            this.local_has_same_card_before = jsonValue.optBoolean("local_has_same_card_before");
            this.father = father;

            // The saved item array is rebuilt by the factory with this card as parent, then
            // filtered and capacity-checked as in parse.
            this.items = TemplateFactory.createFromJsonArray(this, jsonValue.optJSONArray("items"));
            // Filtering and capacity checks run again on restore, so a card accepted at parse time
            // can be rejected here if the installed-package state has changed.
            if (!filterItems()) {
                return null;
            }

            return this;
        }
        catch (Throwable t) {
        }
        return null;
    }
}
