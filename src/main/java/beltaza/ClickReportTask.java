/*
 * Builds and sends one click report for a card or an item. run picks an event name from the
 * object's type. reportEvent gathers device, channel, network and session fields, the page/x/y
 * position that CardLayoutHelper.assignPositions fills in, and the template's stat fields into a
 * Bundle, then passes it to SettingsStoreHolder.report under one fixed click key. Empty values are
 * skipped rather than stored, so a report carries only the keys that have content.
 */
package beltaza;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateCardBase;
import com.qihoo.modulation.protocol.impl.TemplateItemBase;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

import java.net.URLEncoder;

public class ClickReportTask extends ReportTask {

    public ClickReportTask(TemplateBase base) {
        super(base);
    }

    @Override
    public void run() {
        // The two type checks are independent; an object that matches neither type sends no
        // report.
        if (base != null && base instanceof TemplateCardBase) {
            reportEvent(base, "reportCardClick");
        }

        if (base != null && base instanceof TemplateItemBase) {
            reportEvent(base, "reportItemClick");
        }
    }

    /**
     * The event name appears only in the debug log; the report itself always goes out under the
     * same key whatever the event.
     */
    private void reportEvent(TemplateBase base, String event) {
        if (base != null) {
            Bundle bundle = new Bundle();
            putIfNotEmpty(bundle, "m", DeviceInfo2.getPrimaryDeviceId()); //主设备id
            putIfNotEmpty(bundle, "m2", DeviceInfo2.getSecondaryDeviceId()); //备份主设备id
            putIfNotEmpty(bundle, "ch", String.valueOf(DeviceInfo2.getChannelName(false))); //渠道号
            putIfNotEmpty(bundle, "prod", AppContext.getContext().getPackageName()); // 包名
            putIfNotEmpty(bundle, "v", DeviceInfo2.getDeviceModelName());
            putIfNotEmpty(bundle, "vc", DeviceInfo2.getClientVersionCode()); // 当前应用的versionCode
            putIfNotEmpty(bundle, "sdk_v", String.valueOf(DeviceInfo2.getVersionCode()));
            putIfNotEmpty(bundle, "re", String.valueOf(StatHelper.getRealtimeStartType())); //实时活动 启动标记
            putIfNotEmpty(bundle, "tid", String.valueOf(StatHelper.getRealtimePushId())); //实时活动 pushid
            putIfNotEmpty(bundle, "md", HostInfoHelper.getClientToken());
            try {
                // The brand is URL-encoded as UTF-8; if encoding throws, only the brand is left
                // out and the rest of the report still goes through.
                putIfNotEmpty(bundle, "br", URLEncoder.encode(Build.BRAND, "UTF-8")); //手机品牌
            } catch (Exception e) {
            }
            // Network type is read under key_net_stat_type. -1 is used when the result bundle is
            // null or the key is absent, so nt is always written.
            Bundle netStatBundle = TaskReporterHolder.getTaskResult(new Bundle());
            putIfNotEmpty(bundle, "nt", String.valueOf(netStatBundle != null ? netStatBundle.getInt(
                    "key_net_stat_type", -1) : -1)); // 网络状态

            //下面都是由数据自己实现的属性
            putIfNotEmpty(bundle, "page_session", base.page_session);
            putIfNotEmpty(bundle, "request_session", base.request_session);
            // String.valueOf never returns an empty string, so keys filled through it are always
            // present, even for zero; a null object becomes the text "null".
            putIfNotEmpty(bundle, "user_action", String.valueOf(base.user_action));
            putIfNotEmpty(bundle, "fromcache", base.from_cache ? "1" : "0");
            putIfNotEmpty(bundle, "frompage", base.pageField);

            putIfNotEmpty(bundle, "curpage", base.pageField); //当前页面
            putIfNotEmpty(bundle, "prepage", SettingsStoreHolder.getToken()); //前一页

            putIfNotEmpty(bundle, "page", String.valueOf(base.local_dd_info_page));
            putIfNotEmpty(bundle, "x", String.valueOf(base.local_dd_info_x));
            putIfNotEmpty(bundle, "y", String.valueOf(base.local_dd_info_y));

            // base.stat and base.stat.loc must be non-null; otherwise the NullPointerException
            // ends run here and nothing is reported.
            putIfNotEmpty(bundle, "p1", String.valueOf(base.stat.loc.p1));
            putIfNotEmpty(bundle, "p2", base.stat.loc.p2);
            putIfNotEmpty(bundle, "pgid", base.stat.loc.pageid);
            putIfNotEmpty(bundle, "viewid", String.valueOf(base.stat.loc.viewid));
            putIfNotEmpty(bundle, "mi", base.stat.loc.mi);
            putIfNotEmpty(bundle, "eid", base.stat.loc.eid);

            putIfNotEmpty(bundle, "rtp", String.valueOf(base.stat.rtp));
            putIfNotEmpty(bundle, "rid", base.stat.rid);
            putIfNotEmpty(bundle, "rst", String.valueOf(base.stat.rst));
            putIfNotEmpty(bundle, "rat", String.valueOf(base.stat.rat));
            putIfNotEmpty(bundle, "rsi", base.stat.rsi);
            putIfNotEmpty(bundle, "ab_id", base.stat.ab_id);
            putIfNotEmpty(bundle, "reqid", base.stat.reqid);
            putIfNotEmpty(bundle, "title", base.stat.title);
            putIfNotEmpty(bundle, "label", base.stat.label);
            putIfNotEmpty(bundle, "ext", base.stat.ext);
            // The absolute difference in milliseconds, so the order of the timestamps doesn't
            // matter: requestTs 1000 and responseTs 1350 give 350.
            putIfNotEmpty(bundle, "request_time", String.valueOf(Math.abs(base.responseTs - base.requestTs))); //ms

            if (base instanceof TemplateItemApk) {
                TemplateItemApk itemAttrs = (TemplateItemApk) base;
                putIfNotEmpty(bundle, "mk", itemAttrs.item_attr_marketid);
                putIfNotEmpty(bundle, "si", itemAttrs.item_attr_id);
                putIfNotEmpty(bundle, "package", itemAttrs.item_attr_apkid); //包名
                putIfNotEmpty(bundle, "resurl", itemAttrs.item_attr_down_url);
            }

            if (base instanceof TemplateItemBase) {
                TemplateItemBase cardAttrs = (TemplateItemBase) base;
                // isAd is 1 when getDJItem is non-null, otherwise 2 when getPMPItem is non-null,
                // otherwise 0. The first check wins when both are present.
                putIfNotEmpty(bundle, "isAd", String.valueOf(cardAttrs.getDJItem() != null ? 1 : (cardAttrs.getPMPItem() != null ? 2 : 0)));
            }

            if (base instanceof TemplateCardBase) {
                TemplateCardBase cardAttrs = (TemplateCardBase) base;
                // card_attr must be non-null for any card that is reported.
                putIfNotEmpty(bundle, "jump_title", cardAttrs.card_attr.title);
                putIfNotEmpty(bundle, "jump_address", cardAttrs.card_attr.action_jump);
            }

            if (DebugLog.isDebug()) {
                DebugLog.log("NETWORK_REPORT", event + " containerid:" + base.containerid +
                        " bundle:" + bundle.toString());
            }

            // Added with putInt after the debug log, so this key does not appear in the logged
            // bundle.
            bundle.putInt("KEY_SAMPLING_PLAN", 0);
            SettingsStoreHolder.report("__ZS_CLICK__", bundle, 1);
        }
    }

    /**
     * Drops the pair when the key or value is null or empty, so callers need not check each value
     * first.
     */
    private void putIfNotEmpty(Bundle b, String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            b.putString(key, value);
        }
    }

}
