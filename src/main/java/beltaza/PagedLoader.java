/*
 * Drives paged JSON loading. load() checks the state and the cache flag, then doLoad marks the
 * loader as loading and calls requestPage. requestPage builds the page URL, sends it through
 * RequestManager, and routes the result to handleResponse or to the error path. handleResponse
 * rejects error responses, uses end_state to decide whether more pages follow, advances page, and
 * hands the parsed items to onLoaded. States use BaseLoader's codes: 3 while loading, 2 on
 * failure, 1 when another page may load, and 4 when finished. State 4 blocks load() until setUrl
 * resets it.
 */
package beltaza;

import android.text.TextUtils;

import com.qihoo.product.Request;
import com.qihoo.product.request.RequestError;

import java.util.List;

import org.json.JSONObject;

public abstract class PagedLoader<T> extends BaseLoader {
    /**
     * page starts at 1; in noPaging mode the raw URL is requested as is and the loader finishes
     * after one response.
     */
    protected int page = 1;
    protected boolean noPaging = false;
    protected boolean hasNextPage = true;
    public boolean cacheHit = false;
    protected String url;

    public PagedLoader(String url, boolean noPaging, boolean useCache) {
        this.url = url;
        this.noPaging = noPaging;
        this.useCache = useCache;
    }


    public boolean isHasNextPage() {
        return hasNextPage;
    }

    protected void requestPage() {
        String builtUrl = buildUrl();
        if (DebugLog.isEnabled()) {
            DebugLog.log("janedoe", builtUrl);
        }
        // buildUrl returns "" for a null or empty url, which falls into the else branch and is
        // reported as a failure.
        if (builtUrl != null && !TextUtils.isEmpty(builtUrl)) {
            String url = UrlBuilder.buildFinalUrl(builtUrl);
            if (DebugLog.isEnabled()) {
                DebugLog.log("janedoe" + " fullUrl: ", url);
            }
            Request request = new Request(url);
            request.priority = getPriority();
            request.cacheResponse = true;
            // Cached responses are allowed only for the first page, and only when useCache was
            // set.
            request.useCache = page <= 1 && useCache;
            // hasNextPage is set to true before a first-page request and to false before any later
            // one. handleResponse reads it to decide whether a cache hit still advances page.
            hasNextPage = page > 1 ? false : true;
            // This subclass hook runs after the request is configured and before it is sent.
            onBeforeRequest(request);
            // The loader itself is passed along with the request, and register() later passes the
            // same object to cancelRequest.
            RequestManager.getInstance().sendRequest(request, this, new RequestManager.ResponseCallback() {
                @Override
                public void onResult(JSONObject response, String errorMessage) {
                    if (response != null) {
                        handleResponse(response);
                    } else {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("janedoe", "onErrorResponse return");
                        }
                        // A null response clears the cache flag, so the next load() is not blocked
                        // by isFromCache.
                        setFromCache(false);
                        setState(2);
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = "error is empty";
                        }
                        onRequestError(new RequestError(errorMessage));
                    }
                }
            });
        } else {
            setState(2);
            onRequestError(new RequestError("loaderTask url empty"));
        }
    }

    protected void onBeforeRequest(Request request) {

    }

    public void handleResponse(JSONObject jsonObject) {
        // key_from_cache defaults to false when absent. It is stored before the error check, so
        // load() sees it even when the response is rejected.
        cacheHit = jsonObject.optBoolean("key_from_cache");
        setFromCache(cacheHit);
        if (isErrorResponse(jsonObject)) {
            setState(2);
            onRequestError(new RequestError("errorCheck return"));
            if (DebugLog.isEnabled()) {
                DebugLog.log("janedoe", "errorCheck return");
            }
            return;
        }
        // The loader finishes when noPaging is set or end_state is "1", which is also the default
        // when the key is missing; page then returns to 1.
        if (noPaging || isEndState(jsonObject)) {
            setState(4);
            page = 1;
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.log("janedoe", "isFromCache = " + cacheHit);
            }
            setState(1);
            // page stays put only for a first-page response served from cache. For example, page 1
            // with cacheHit true stays at 1, while any response for page 2 or later moves on, such
            // as from 2 to 3.
            if (!isHasNextPage() || cacheHit == false) {
                page++;
            }

        }
        List<T> tList = parseList(jsonObject);
        onLoaded(tList);
    }

    protected boolean isErrorResponse(JSONObject jsonObject) {
        // errno "-1" marks an error; a missing errno defaults to "0" and the response passes.
        return jsonObject == null || jsonObject.optString("errno", "0").equals("-1") ? true : false;
    }

    protected boolean isEndState(JSONObject jsonObject) {
        return jsonObject.optString("end_state", "1").equals("1");
    }

    protected abstract List<T> parseList(JSONObject json);

    protected abstract void onRequestError(RequestError error);

    protected abstract void onLoaded(List<T> dataSet);


    protected Request.Priority getPriority() {
        return Request.Priority.HIGH;
    }

    @Override
    public void load() {
        // load() is ignored while a request is in flight (3) or after the last page (4); an idle
        // or failed loader may load again.
        if (getState() == 3 || getState() == 4) {
            return;
        }

        // After a response served from cache, load() does nothing until fromCache is cleared, for
        // example by a failed request or by setFromCache(false).
        if (!isFromCache()) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("janedoe", "pull get data");
            }
            doLoad();
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.log("janedoe", "pull return");
            }
        }
    }

    protected void doLoad() {
        setState(3);
        try {
            requestPage();
        } catch (Exception e) {
            onRequestError(new RequestError(e));
            setState(2);
        }
    }

    /**
     * Cancels any outstanding request sent for this loader; refresh and destroy do nothing beyond
     * this.
     */
    public void register() {
        RequestManager.getInstance().cancelRequest(this);
    }

    @Override
    public void refresh() {
        register();
    }

    @Override
    public void destroy() {
        register();
    }

    @Override
    public void setUrl(String url) {
        // Setting a URL resets the loader to page 1 and idle, so a finished loader can load again
        // from the new URL.
        this.url = url;
        this.page = 1;
        setState(1);
    }

    @Override
    public String getUrl() {
        return url;
    }

    protected String buildUrl() {
        String res = "";
        if(url != null && !url.isEmpty()) {
            if(noPaging) {
                res = url;
            } else {
                // From page 2 on, the keys in UrlBuilder.paramKeys are removed from the stored
                // url, which is overwritten, before page and the subclass parameters are appended
                // again.
                if(page > 1) {
                    url = UrlUtils2.removeParams(url, UrlBuilder.paramKeys);
                }
                // page is joined with "&", so url must already contain a query part; for example,
                // ".../list?a=1" on page 2 becomes ".../list?a=1&page=2" before appendParams.
                res = url + "&page=" + page;
                res = appendParams(res);
            }
        }
        return res;
    }

    protected String appendParams(String url) {
        return url;
    }

    public boolean wasFromCache() {
        return cacheHit;
    }
}
