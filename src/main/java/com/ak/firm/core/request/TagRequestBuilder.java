/*
 * Builds a request for an app list by tags inside its constructor. It reads ids, a tag set, paging
 * and channel from the map, and requires the three ids and at least one tag. The callback then
 * receives a URL with the ids, API version 2, sdk_track and a seconds timestamp. The body holds
 * the common fields, paging, an optional channel and the tags joined into one string.
 */
package com.ak.firm.core.request;

import android.text.TextUtils;

import com.ak.sdk.core.config.SdkConstants;
import com.ak.sdk.core.params.ReportPayload;
import com.ak.base.LogUtil.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONException;

public final class TagRequestBuilder extends BaseRequestBuilder {

    private String adspaceId;
    private String from;
    private String ch;
    private LinkedHashSet tags;
    private int num = 10;  // 请求的item数量
    private int page = 1;
    private String appChannel;  // 应用渠道

    public TagRequestBuilder(HashMap params, int sdkTrack, RequestCallback listener) {
        // A null map skips the whole build, and no callback of either kind is made.
        if (params != null) {
            adspaceId = (String) params.get("adspaceid");
            tags = (LinkedHashSet) params.get("tags");
            from = (String) params.get("from");
            ch = (String) params.get("ch");
            // num and page must be Integer entries, or the unboxing cast throws before the
            // callback is reached.
            num = (int) params.get("num");
            page = (int) params.get("page");
            appChannel = (String) params.get("appchannel");

            if (!validateParams(adspaceId, from, ch, listener)) {
                return;
            }

            // An empty or missing tag set ends the build with an error, so tags is non-empty from
            // here on.
            if (tags == null || tags.size() == 0) {
                callbackError(listener, "recommend tags is empty");
                return;
            }

            try {
                ReportPayload builder = new ReportPayload();
                builder.fillAllParams();

                builder.put("num", num);
                builder.put("page", page);
                if (!TextUtils.isEmpty(appChannel)) {
                    builder.put("appchannel", appChannel);
                }
                if (tags != null && tags.size() > 0) {  // 截取前MAX_ITEM_COUNT个item
                    ArrayList tagList = new ArrayList(tags);
                    if (tagList.size() > MAX_ITEM_COUNT) {
                        Logger2.warn("recommend tags超过个数限制被截取");
                        tagList = new ArrayList(tagList.subList(0, MAX_ITEM_COUNT));
                    }
                    // Tags are joined with semicolons in insertion order after trimming to 10, so
                    // a, b and c become a;b;c.
                    builder.put("tag", TextUtils.join(";", tagList));
                }

                // 构造url
                StringBuilder urlBuilder = new StringBuilder(SdkConstants.server("https://appbox.example") + "/BusinessApp/getTagAppList?");

                // 基础参数集合
                urlBuilder.append("ch=").append(ch).append("&").append("from=").append(from)
                        .append("&").append("adspaceid=").append(adspaceId)
                        .append("&").append("apiversion=").append(2)
                        .append("&").append("sdk_track=").append(sdkTrack).append("&ts=")
                        .append(System.currentTimeMillis() / 1000);

                // The callback gets the URL and the payload's text form; a JSONException from any
                // put lands in the handler below instead.
                callbackSuccess(listener, urlBuilder.toString(), builder.toString());

            } catch (JSONException e) {
                Logger2.warnThrowable(e);
                callbackError(listener, e.getMessage());
            }

        }
    }
}
