/*
 * For an item that carries a PMP entry and was not loaded from cache, sends one request to each
 * non-empty page-view report URL of that entry. It logs begin, success and failure events to
 * StatHelper under _ZS_ANYPAGE_ADREPORT_, each tagged with the entry hash and the action. No
 * result is passed back to the caller.
 */
package beltaza;

import android.text.TextUtils;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemBase;
import com.qihoo.product.PMPItem;
import com.qihoo.product.Request;

import java.util.HashMap;
import java.util.List;

/**
 * 对pmp上报上下级回调数据
 */
public class PmpReporter extends ReportTask {
    public PmpReporter(TemplateBase base) {
        super(base);
    }

    @Override
    public void run() {
        // Templates loaded from cache, and anything that is not an item, are not reported.
        if (base != null && !base.from_cache && base instanceof TemplateItemBase) {
            TemplateItemBase tb = (TemplateItemBase) base;
            if (tb.getPMPItem() != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("NETWORK_REPORT", "reportPmpPv containerid:" + base.containerid + " unique_id:" + base.unique_id);
                }

                reportPmpList(tb.getPMPItem().getReportUrls(PMPItem.ACTION_PV), tb.getPMPItem().hash, PMPItem.ACTION_PV);
            }
        }
    }

    private void reportPmpList(List<String> list, final String hash, final String action) {
        // A null or empty list sends nothing, and empty URLs inside the list are skipped.
        if (list != null && list.size() > 0) {
            for (String pmpUrl : list) {
                if (!TextUtils.isEmpty(pmpUrl)) {
                    Request request = new UrlRequest(pmpUrl);
                    request.useCache = false;//不使用缓存数据
                    // Each report request bypasses cached data and is attempted only once.
                    request.maxAttempts = 1;//只尝试一次
                    request.method = 2;
                    RequestManager.getInstance().sendRequest(request, request, new RequestManager.ResponseHandler() {
                        @Override
                        public void onStringResult(String response, String secondaryId) {
                            // An empty response body counts as failure, and any other body counts
                            // as success.
                            if (TextUtils.isEmpty(response)) {
                                reportPmpEvent("failure", hash, action, "");
                            } else {
                                reportPmpEvent("success", hash, action, "");
                            }
                        }
                    });

                    // The begin event carries the report URL, while success and failure carry an
                    // empty one; the URL is seen only in the debug log.
                    reportPmpEvent("begin", hash, action, pmpUrl);
                }
            }
        }
    }

    private void reportPmpEvent(String status, String hash, String action, String url) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("status", status);
        map.put("hash", hash);
        StatHelper.logEventMap("_ZS_ANYPAGE_ADREPORT_", map);
        if (DebugLog.isEnabled()) {
            // url is added to the map only after logEventMap has been called, and only for the
            // debug log line.
            map.put("url", url);
            DebugLog.log("pmp", map.toString());
        }
    }

}
