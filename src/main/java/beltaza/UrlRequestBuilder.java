/*
 * Turns a stored path and parameter string into a high-priority Request whose URL UrlBuilder
 * assembles with the current stat version; the response is neither stored in nor read from the
 * cache.
 */
package beltaza;

import com.qihoo.product.Request;

public class UrlRequestBuilder extends BaseRequestInfo {
    public final String urlParams;
    public final String urlPath;

    public UrlRequestBuilder(String urlPath, String urlParams) {
        this.urlPath = urlPath;
        this.urlParams = urlParams;
    }

    public Request buildRequest() {
        String url = UrlBuilder.buildFinalUrl(UrlBuilder.appendPageParams(urlParams, StatHelper.getStatVersion(), urlPath));
        if (DebugLog.isEnabled()) {
            DebugLog.log("APPSTORE_NETWORK", "request requestUrl:" + url);
        }

        Request request = new Request(url);
        request.priority = Request.Priority.HIGH;
        request.cacheResponse = false;
        request.useCache = false;

        return request;
    }
}
