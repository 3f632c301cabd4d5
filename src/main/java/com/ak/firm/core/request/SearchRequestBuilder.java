/*
 * Builds a search request inside its constructor, either by keyword (type 1) or by package names
 * (type 2), and hands the URL and JSON body to the callback. After the ids are validated, the body
 * gets the common fields, the type, paging, an optional channel, a keyword cut to 50 characters
 * and at most 10 package names. The query string gets the ids, API version 2, the sdk_track flag
 * and a seconds timestamp.
 */
package com.ak.firm.core.request;

import android.text.TextUtils;

import com.ak.sdk.core.config.SdkConstants;
import com.ak.sdk.core.params.ReportPayload;
import com.ak.base.LogUtil.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchRequestBuilder extends BaseRequestBuilder {

    private int type;
    private String adspaceId;
    private String from;
    private String ch;
    private LinkedHashSet pnames;
    private String searchWord;
    private int num = 10;  // 请求的item数量
    private int page = 1;
    private String appChannel;  // 应用渠道

    public SearchRequestBuilder(HashMap params, int sdkTrack, RequestCallback listener) {
        if (params != null) {
            adspaceId = (String) params.get("adspaceid");
            pnames = (LinkedHashSet) params.get("pnames");
            from = (String) params.get("from");
            ch = (String) params.get("ch");
            type = (int) params.get("type");
            searchWord = (String) params.get("searchword");
            // type, num and page must be Integer entries; a missing one makes the unboxing cast
            // throw before any callback is made.
            num = (int) params.get("num");
            page = (int) params.get("page");
            appChannel = (String) params.get("appchannel");

            if (!validateParams(adspaceId, from, ch, listener)) {
                return;
            }

            // Type 1 requires a keyword and type 2 a non-empty pnames set; any other type passes
            // this check with neither required.
            if (type == 1 && TextUtils.isEmpty(searchWord)) {
                callbackError(listener, "searchword is empty");
                return;
            } else if (type == 2 && (pnames == null || pnames.size() == 0)) {
                callbackError(listener, "pnames is empty");
                return;
            }

            try {
                ReportPayload builder = new ReportPayload();
                builder.fillAllParams();

                builder.put("type", type);
                builder.put("num", num);
                builder.put("page", page);
                if (!TextUtils.isEmpty(appChannel)) {
                    builder.put("appchannel", appChannel);
                }
                // The keyword is sent whenever it has text, even for type 2, and pnames likewise
                // for type 1.
                if (!TextUtils.isEmpty(searchWord)) {
                    // The cut counts chars, so a 60-character keyword keeps its first 50.
                    if (searchWord.length() > MAX_WORD_LENGTH) {  // 截取
                        searchWord = searchWord.substring(0, MAX_WORD_LENGTH);
                        Logger2.warn("searchword超过最大长度被截断");
                    }
                    builder.put("searchword", searchWord);
                }
                // The set's insertion order decides which names are kept: of 12 names, the first
                // 10 added are sent as a JSON array.
                if (pnames != null && pnames.size() > 0) {  // 截取前MAX_ITEM_COUNT个item
                    ArrayList names = new ArrayList(pnames);
                    if (names.size() > MAX_ITEM_COUNT) {
                        Logger2.warn("pnames超过个数限制被截取");
                        names = new ArrayList(names.subList(0, MAX_ITEM_COUNT));
                    }
                    JSONArray jsonArray = new JSONArray();  // JSONArray
                    for (Object pname : names) {
                        jsonArray.put(pname);
                    }
                    builder.put("pnames", jsonArray);
                }

                // 构造url
                StringBuilder urlBuilder = new StringBuilder(SdkConstants.server("https://ads.example") + "/api/business/getAds?");
                // 基础参数集合
                urlBuilder.append("ch=").append(ch).append("&").append("from=").append(from)
                        .append("&").append("adspaceid=").append(adspaceId)
                        .append("&").append("apiversion=").append(2)
                        .append("&").append("sdk_track=").append(sdkTrack).append("&ts=")
                        .append(System.currentTimeMillis() / 1000);

                // This is the only success path; the JSONException handler below is the only error
                // path after validation.
                callbackSuccess(listener, urlBuilder.toString(), builder.toString());

            } catch (JSONException e) {
                Logger2.warnThrowable(e);
                callbackError(listener, e.getMessage());
            }

        } else {
            // A null map is reported through onError with builder can not be null.
            callbackError(listener, "builder can not be null");
        }
    }
}
