/*
 * Extends the paged loader with an action context (type, page and count) and stamps wall-clock
 * times around each request. The action context is appended to every paged URL and replaced from
 * each response. onBeforeRequest records the start time. handleResponse records the end time and
 * copies the action fields before delegating to the base parsing. The next buildUrl call therefore
 * sends back the values the server last returned.
 */
package beltaza;

import com.qihoo.product.Request;

import org.json.JSONObject;

public abstract class ActionPagedLoader<T> extends PagedLoader<T> {
    public String actionType = "";
    public int actionPage = 1;
    public int actionNum = 0;
    public int unusedCounter = 0;
    private long startTime = -1;
    private long endTime = -1;
    protected int opage = 1;
    public int unusedCounter2 = 0;

    public ActionPagedLoader(String url, boolean noPaging, boolean useCache) {
        super(url, noPaging, useCache);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    protected String appendParams(String url) {
        String res = url
                + "&action_type=" + actionType
                + "&action_page=" + actionPage
                + "&action_num=" + actionNum
                + "&pkg=" + AppContext.getInstance().getPackageName();

        // The src parameter is added only when it is not already present, either as the first
        // query parameter after "?" or as a later one after "&", so it is never duplicated.
        if(!res.contains("?" + "src=360appstore") && !res.contains("&" + "src=360appstore")) {
            res += "&" + "src=360appstore";
        }

        // opage is sent only when it is past its first page; at the default of 1 it is left out of
        // the URL.
        if(opage > 1) {
            res += "&opage=" + opage;
        }

        return res;
    }

    @Override
    protected void onBeforeRequest(Request request) {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void handleResponse(JSONObject json) {
        endTime = System.currentTimeMillis();
        // A missing key becomes "" or 0 through optString/optInt, so the next request sends empty
        // or zero action values.
        actionType = json.optString("action_type");
        actionPage = json.optInt("action_page");
        actionNum = json.optInt("action_num");
        super.handleResponse(json);
    }
}
