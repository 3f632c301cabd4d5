/*
 * Report task that sends a show (page view) record for a card or item template. run() reports a
 * card unless it is marked local_fake, and reports an item without that check. reportPv gathers
 * device, session, position, statistics and type-specific fields into a Bundle, leaving out empty
 * values, and hands it to SettingsStoreHolder.report under a fixed event name. Each branch passes
 * its own tag, which appears only in the debug log.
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

/**
 * Page Views
 */
public class PageViewReporter extends ReportTask {
    public PageViewReporter(TemplateBase base) {
        super(base);
    }

    @Override
    public void run() {
        // Cards carry a local_fake flag, and a card with that flag set produces no report.
        if (base != null && base instanceof TemplateCardBase) {

            TemplateCardBase tb = (TemplateCardBase) base;

            if (tb.local_fake != true) {
                reportPv(base, "reportCardPv");
            }
        }

        if (base != null && base instanceof TemplateItemBase) {
            reportPv(base, "reportItemPv");
        }
    }

    private void reportPv(TemplateBase base, String tag) {
        if (base == null) {
            return;
        }

        // Every field goes in as a string, so putIfNotEmpty can skip null and empty ones. Numbers
        // wrapped in String.valueOf are never empty, so putIfNotEmpty does not skip them.
        Bundle bundle = new Bundle();
        putIfNotEmpty(bundle, "m", DeviceInfo2.getPrimaryDeviceId());
        putIfNotEmpty(bundle, "m2", DeviceInfo2.getSecondaryDeviceId());
        putIfNotEmpty(bundle, "ch", String.valueOf(DeviceInfo2.getChannelName(false)));
        putIfNotEmpty(bundle, "prod", AppContext.getInstance().getPackageName());
        putIfNotEmpty(bundle, "v", DeviceInfo2.getDeviceModelName());
        putIfNotEmpty(bundle, "vc", DeviceInfo2.getClientVersionCode());
        putIfNotEmpty(bundle, "sdk_v", String.valueOf(DeviceInfo2.getVersionCode()));
        putIfNotEmpty(bundle, "re", String.valueOf(StatHelper.getRealtimeStartType()));
        putIfNotEmpty(bundle, "tid", String.valueOf(StatHelper.getRealtimePushId()));
        putIfNotEmpty(bundle, "md", HostInfoHelper.getClientToken());

        try {
            // Build.BRAND is URL-encoded as UTF-8; if encoding throws, br is left out and the
            // report still goes ahead.
            putIfNotEmpty(bundle, "br", URLEncoder.encode(Build.BRAND, "UTF-8"));
        } catch (Exception e) {
        }

        // The network type comes from key_net_stat_type in the task result bundle. A null bundle
        // or a missing key gives -1, which is sent as "-1".
        Bundle bundle1 = TaskReporterHolder.getTaskResult(new Bundle());
        putIfNotEmpty(bundle, "nt", String.valueOf(bundle1 == null ? -1 : bundle1.getInt("key_net_stat_type", -1)));

        putIfNotEmpty(bundle, "page_session", base.page_session);
        putIfNotEmpty(bundle, "request_session", base.request_session);
        putIfNotEmpty(bundle, "user_action", String.valueOf(base.user_action));
        putIfNotEmpty(bundle, "fromcache", base.from_cache ? "1" : "0");
        putIfNotEmpty(bundle, "frompage", base.pageField);
        putIfNotEmpty(bundle, "curpage", base.pageField);
        putIfNotEmpty(bundle, "prepage", SettingsStoreHolder.getToken());
        //维度信息
        putIfNotEmpty(bundle, "page", String.valueOf(base.local_dd_info_page));
        putIfNotEmpty(bundle, "x", String.valueOf(base.local_dd_info_x));
        putIfNotEmpty(bundle, "y", String.valueOf(base.local_dd_info_y));
        putIfNotEmpty(bundle, "p1", String.valueOf(base.stat.loc.p1));
        putIfNotEmpty(bundle, "p2", base.stat.loc.p2);
        putIfNotEmpty(bundle, "pgid", base.stat.loc.pageid);
        putIfNotEmpty(bundle, "viewid", String.valueOf(base.stat.loc.viewid));
        putIfNotEmpty(bundle, "mi", base.stat.loc.mi);
        putIfNotEmpty(bundle, "eid", base.stat.loc.eid);
        //运营信息
        putIfNotEmpty(bundle, "rtp", String.valueOf(base.stat.rtp));
        //统计信息
        putIfNotEmpty(bundle, "rid", base.stat.rid);
        putIfNotEmpty(bundle, "rst", String.valueOf(base.stat.rst));
        putIfNotEmpty(bundle, "rat", String.valueOf(base.stat.rat));
        putIfNotEmpty(bundle, "rsi", base.stat.rsi);
        putIfNotEmpty(bundle, "ab_id", base.stat.ab_id);
        putIfNotEmpty(bundle, "reqid", base.stat.reqid);
        //上下文信息
        putIfNotEmpty(bundle, "title", base.stat.title);
        putIfNotEmpty(bundle, "label", base.stat.label);
        putIfNotEmpty(bundle, "ext", base.stat.ext);
        // request_time is the absolute gap between the two timestamps, so it stays positive
        // whichever is larger; for example, requestTs 1000 and responseTs 1250 give "250".
        putIfNotEmpty(bundle, "request_time", String.valueOf(Math.abs(base.responseTs - base.requestTs)));

        // APK items add the market id, item id, package name and download URL.
        if (base instanceof TemplateItemApk) {
            TemplateItemApk ta = (TemplateItemApk) base;
            putIfNotEmpty(bundle, "mk", ta.item_attr_marketid);
            putIfNotEmpty(bundle, "si", ta.item_attr_id);
            //包信息
            putIfNotEmpty(bundle, "package", ta.item_attr_apkid);
            //资源
            putIfNotEmpty(bundle, "resurl", ta.item_attr_down_url);
        }

        if (base instanceof TemplateItemBase) {
            TemplateItemBase tb = (TemplateItemBase) base;
            // isAd is 1 when a DJ item is attached, otherwise 2 when a PMP item is attached,
            // otherwise 0; a DJ item takes precedence when both are present.
            putIfNotEmpty(bundle, "isAd", String.valueOf(tb.getDJItem() != null ? 1 : (tb.getPMPItem() != null ? 2 : 0)));
        }

        if (base instanceof TemplateCardBase) {
            TemplateCardBase tc = (TemplateCardBase) base;
            // Cards add the title and jump action from card_attr.
            putIfNotEmpty(bundle, "jump_title", tc.card_attr.title);
            putIfNotEmpty(bundle, "jump_address", tc.card_attr.action_jump);
        }

        if (DebugLog.isEnabled()) {
            DebugLog.log("NETWORK_REPORT", tag + " containerid:" + base.containerid + " bundle:" + bundle.toString());
        }

        // The sampling plan is the only int entry, and it is added after the debug log, so the
        // logged bundle does not show it.
        bundle.putInt("KEY_SAMPLING_PLAN", 0);
        SettingsStoreHolder.report("__ZS_SHOW__", bundle, 1);
    }

    /**
     * 如果数据非空，则put进去
     */
    private void putIfNotEmpty(Bundle bundle, String key, String value) {
        // A null or empty key or value is skipped, so a missing field leaves its key out instead
        // of sending an empty string.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        bundle.putString(key, value);
    }

}
