/*
 * Turns a banner's JSON attributes into public fields, then copies them into a new BannerResInfo
 * along with stat and PMP data from helpers defined outside this class. parseItemAttr must run
 * before createResInfo, since createResInfo only reads the stored fields and the inherited
 * item_attr object. TemplateItemBigBanner reuses both steps and changes only the banner type.
 */
package com.qihoo.modulation.protocol.impl.itembase;

import android.text.TextUtils;

import com.qihoo.modulation.protocol.impl.TemplateItemBase;
import com.qihoo.product.BannerResInfo;
import com.qihoo.product.BaseResInfo;

import org.json.JSONObject;

public class TemplateItemBanner extends TemplateItemBase {

    public String item_attr_id;
    public String item_attr_title;
    public String item_attr_name;
    public String item_attr_action_jump;
    public String item_attr_banner_img;
    public int    item_arrt_is_activity;
    public int    item_arrt_banner_type;

    public boolean item_attr_is_fake_banner = false;
    public String item_attr_sub_banner;

    @Override
    protected boolean parseItemAttr(JSONObject json) {
        // Returns false on null and leaves the fields unchanged.
        if(json == null) {
            return false;
        }
        item_attr_title = json.optString("title");
        item_attr_name = json.optString("name");
        // The jump target comes from the "url" key.
        item_attr_action_jump = json.optString("url");

        // The first non-empty key in this order wins, so the order sets priority. If none is
        // present the image is an empty string.
        item_attr_banner_img = json.optString("large_logo_category_url", "");
        if(TextUtils.isEmpty(item_attr_banner_img)) {
            item_attr_banner_img = json.optString("image_url_704_244", "");
        }
        if(TextUtils.isEmpty(item_attr_banner_img)) {
            item_attr_banner_img = json.optString("large_banner", "");
        }
        if(TextUtils.isEmpty(item_attr_banner_img)) {
            item_attr_banner_img = json.optString("soft_large_logo_url", "");
        }
        if(TextUtils.isEmpty(item_attr_banner_img)) {
            item_attr_banner_img = json.optString("banner_big_image_url", "");
        }
        if(TextUtils.isEmpty(item_attr_banner_img)) {
            item_attr_banner_img = json.optString("wallpaper_pic", "");
        }
        if(TextUtils.isEmpty(item_attr_banner_img)) {
            // This last fallback passes no default, but optString still gives an empty string for
            // a missing key, so the image is never null after parsing.
            item_attr_banner_img = json.optString("pic");
        }

        item_attr_id = json.optString("id");
        item_arrt_is_activity = json.optInt("isactivity", 0);
        // -1 marks an absent banner_type, and isactivity defaults to 0.
        item_arrt_banner_type = json.optInt("banner_type", -1);

        // sub_banner stays on this object and is not copied into the BannerResInfo.
        item_attr_sub_banner = json.optString("sub_banner", "");
        return true;
    }

    @Override
    protected BaseResInfo createResInfo() {
        // The url parsed into item_attr_action_jump becomes downloadUrl, and name becomes appName.
        BannerResInfo bannerAttrInfo = new BannerResInfo();
        bannerAttrInfo.imageUrl = item_attr_banner_img;
        bannerAttrInfo.downloadUrl = item_attr_action_jump;
        bannerAttrInfo.title = item_attr_title;
        bannerAttrInfo.appName = item_attr_name;
        bannerAttrInfo.bannerId = item_attr_id;
        bannerAttrInfo.isActivity = item_arrt_is_activity;
        bannerAttrInfo.bannerType = item_arrt_banner_type;
        bannerAttrInfo.preStatInfo = creatPreStatInfo();
        // packageName and deepLink come from the inherited item_attr object, not from the fields
        // parsed above, so they hold whatever was set there.
        bannerAttrInfo.packageName = item_attr.apkid;
        bannerAttrInfo.pmpInfo = getPMPItem();
        // getPMPItem is called again only to record whether it gave a value.
        bannerAttrInfo.hasPmp = (getPMPItem() != null);

        bannerAttrInfo.deepLink=item_attr.app_link;

        // TemplateItemBigBanner takes this result and then overwrites its bannerType.
        return bannerAttrInfo;
    }

}
