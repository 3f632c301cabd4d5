/*
 * Sends the tracking URLs an ad result carries for one event type and records each attempt and its
 * outcome as statistics. reportPmpEvent posts its work to the main looper, so the caller returns
 * at once and the null checks on res and its pmpInfo run later on the main thread. reportUrls
 * fires one request per non-empty URL and logs a "begin" event for it. The response handler logs
 * "success" or "failure" under the same hash and event type. reportAdEvent builds the stat map
 * shared by all three statuses.
 */
package beltaza;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.product.BaseResInfo;
import com.qihoo.product.Request;

import java.util.HashMap;
import java.util.List;

public class AdReporter {
    public static void reportPmpEvent(final BaseResInfo res, final String eventType) {
        // The work is posted even when res is null; the posted task then does nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (res != null && res.pmpInfo != null) {
                    reportUrls(
                            res.pmpInfo.getReportUrls(eventType),
                            res.pmpInfo.hash,
                            eventType);
                    if (DebugLog.isDebug()) {
                        DebugLog.log("PMPStatUtils", "statPMPEvent eventType:" + eventType + ", advHash:" + res.pmpInfo.hash);
                    }
                }
            }
        });
    }

    private static void reportUrls(final List<String> urls, final String hash, final String eventType) {
        // A null or empty URL list sends no requests and logs no events.
        if (urls == null || urls.size() <= 0) {
            return;
        }
        for (final String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            Request request = new UrlRequest(url);
            // No cache and one attempt, so a failed report is not retried here.
            request.useCache = false;
            request.maxAttempts = 1;
            // UrlRequest's constructor already sets method to 2, so this assignment repeats it.
            request.method = 2;
            RequestManager.ResponseHandler handler = new RequestManager.ResponseHandler() {
                @Override
                public void onStringResult(String result, String errorMessage) {
                    // Any empty result counts as failure, whatever errorMessage holds.
                    if (TextUtils.isEmpty(result)) {
                        // 失败时上报
                        reportAdEvent("failure", hash, eventType, "");
                    } else {
                        // 成功时上报
                        reportAdEvent("success", hash, eventType, "");
                    }
                }
            };
            RequestManager.getInstance().sendRequest(request, request, handler);
            // 上报url
            reportAdEvent("begin", hash, eventType, url);
        }
    }

    private static void reportAdEvent(String status, String hash, String action, String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        map.put("status", status);
        map.put("hash", hash);
        // The stat event gets only action, status and hash; the URL is added to the same map
        // afterwards, so it reaches only the debug log.
        StatHelper.logEventMap("_ZS_ANYPAGE_ADREPORT_", map);

        if (DebugLog.isDebug()) {
            map.put("url", url);
            DebugLog.log("pmp", map.toString());
        }
    }
}
