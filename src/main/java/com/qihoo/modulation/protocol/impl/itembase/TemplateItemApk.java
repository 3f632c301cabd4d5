/*
 * Turns one app entry of a template into an ApkResInfo. parseItemAttr first copies the JSON
 * attributes into the item_attr fields. createResInfo later maps those fields, together with the
 * base class's getDJItem, getPMPItem and creatPreStatInfo results, onto a new ApkResInfo.
 * createResInfo reads only these fields, so it reflects the JSON only after parseItemAttr has
 * succeeded. getDownloadId combines the package id with the version code.
 */
package com.qihoo.modulation.protocol.impl.itembase;

import com.qihoo.modulation.protocol.impl.TemplateItemBase;
import com.qihoo.product.ApkResInfo;
import com.qihoo.product.BaseResInfo;

import org.json.JSONObject;

import beltaza.TemplateUtils;

public class TemplateItemApk extends TemplateItemBase {
    public String item_attr_signature_md5;
    public String item_attr_box_label ;
    public String item_attr_single_word ;
    public String item_attr_tags ;
    public String item_attr_download_times ;
    public String item_attr_down_url ;
    public String item_attr_force_show;
    public String item_attr_marketid;//"market_id" : "",
    public int  item_attr_need_open;//"need_open" : 1,

    public String item_attr_apk_md5;
    public String item_attr_type;
    public String item_attr_apkid;
    public String item_attr_logo_url;
    public String item_attr_name;
    public String item_attr_id;
    public String item_attr_size;// 待转化
    public int item_attr_is_ad;
    public int item_attr_detail_page_style;
    public int item_attr_need_apk_data;

    public String item_attr_version_code;
    public String item_attr_version_name;

    public boolean item_attr_hbFlag = false;
    public String item_attr_hbText;

    public boolean item_attr_isgift;

    public boolean item_attr_app_checked;
    public String item_attr_deeplink;

    public String item_attr_bindid;


    @Override
    public boolean parseItemAttr(JSONObject json) {
        // A null object returns false and leaves every field unchanged; any non-null object
        // returns true, even one with none of the expected keys.
        if (json == null) {
            return false;
        }
        item_attr_id = json.optString("id");
        item_attr_tags = json.optString("tags");
        item_attr_apk_md5 = json.optString("apk_md5");
        item_attr_type = json.optString("type");
        item_attr_apkid = json.optString("apkid");
        item_attr_logo_url = json.optString("logo_url");
        item_attr_name = json.optString("name");
        item_attr_box_label = json.optString("box_label");
        item_attr_size = json.optString("size");
        item_attr_version_code = json.optString("version_code");
        item_attr_version_name = json.optString("version_name");
        item_attr_signature_md5 = json.optString("signature_md5");
        item_attr_download_times = json.optString("download_times");
        item_attr_down_url = json.optString("down_url");
        item_attr_single_word = json.optString("single_word");
        item_attr_force_show = json.optString("force_show");
        item_attr_marketid = json.optString("market_id");
        item_attr_need_open = json.optInt("need_open", 0);
        // needapkdata is compared as text, so both "1" and the number 1 set the flag; any other
        // value leaves the field at its current value, which is 0 on a new item.
        if (json.optString("needapkdata", "0").equals("1")) {
            item_attr_need_apk_data = 1;
        }

        // hb_flag and is_gift are only ever switched to true here, so parsing a second object with
        // "0" does not clear a flag set earlier.
        if ("1".equals(json.optString("hb_flag"))) {
            this.item_attr_hbFlag = true;
        }
        item_attr_hbText = json.optString("hb_text");
        if ("1".equals(json.optString("is_gift"))) {
            this.item_attr_isgift = true;
        }
        item_attr_detail_page_style = json.optInt("detail_page_style");
        // Only a value reading as 1 marks the app checked; a missing key uses the default 0 and
        // gives false.
        item_attr_app_checked = (1 ==json.optInt("appchecked",0) );
        item_attr_bindid = json.optString("bindid");
        item_attr_deeplink = json.optString("deeplink");
        item_attr_is_ad = json.optInt("is_ad");
        return true;
    }

    @Override
    protected BaseResInfo createResInfo() {
        ApkResInfo appItem = new ApkResInfo();
        appItem.softId = item_attr_id; //itemID
        appItem.apkMd5 = item_attr_apk_md5;

        appItem.appName = item_attr_name;  //itemName
        appItem.downloadUrl = item_attr_down_url;
        appItem.iconUrl = item_attr_logo_url;
        appItem.appName = item_attr_name;
        appItem.packageName = item_attr_apkid;
        // Size stays text until here, where TemplateUtils.parseSize converts it.
        appItem.size = TemplateUtils.parseSize(item_attr_size);

        appItem.versionCode = item_attr_version_code;
        appItem.versionName = item_attr_version_name;
        appItem.signatureMd5 = item_attr_signature_md5;
        appItem.singleWord = item_attr_single_word;
        appItem.djItem = getDJItem();

        appItem.pmpInfo =   getPMPItem();
        // hasPmp is true exactly when getPMPItem returns non-null; the method is called a second
        // time for this check.
        appItem.hasPmp = (getPMPItem() != null);

        appItem.hbFlag = item_attr_hbFlag;
        appItem.hbText = item_attr_hbText;

        appItem.launchType = item_attr_type;
        // resType is derived from the type text through TemplateUtils.parseType, after launchType
        // has been set from it.
        appItem.resType = TemplateUtils.parseType(appItem.launchType);
        appItem.marketId = item_attr_marketid;

        appItem.deepLink = item_attr_deeplink;
        appItem.needOpen = item_attr_need_open;
        appItem.needApkData = item_attr_need_apk_data;

        appItem.detailPageStyle = item_attr_detail_page_style;

        appItem.preStatInfo = creatPreStatInfo();
        

        // The tag joins a fixed prefix with bindid: bindid "7" gives "HuanjiV1_7", an absent key
        // gives "HuanjiV1_" because optString returns empty, and an unparsed item gives
        // "HuanjiV1_null".
        appItem.sourceTag = "HuanjiV1_" + item_attr_bindid;
        return appItem;
    }

    public String getDownloadId() {
        // Plain concatenation without a separator: apkid "com.example.app" and version_code "120"
        // give "com.example.app120"; a field never parsed contributes "null".
        return item_attr_apkid + item_attr_version_code;
    }

}
