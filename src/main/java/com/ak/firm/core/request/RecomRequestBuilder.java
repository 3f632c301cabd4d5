/*
 * Builds a recommendation request inside its constructor and hands it to the callback. It reads
 * ids, app name and package, paging and channel from the map, checks them, and puts the request
 * fields into a ReportPayload body after the common fields. It then assembles a query string
 * ending in the current time in seconds. The callback gets at most one onRequestReady or onError
 * call.
 */
package com.ak.firm.core.request;

import android.text.TextUtils;

import com.ak.sdk.core.config.SdkConstants;
import com.ak.sdk.core.params.ReportPayload;
import com.ak.base.LogUtil.Logger2;

import java.util.HashMap;

import org.json.JSONException;

public final class RecomRequestBuilder extends BaseRequestBuilder {

    private String adspaceId;
    private String from;
    private String ch;
    private String recomAppName;
    private String recomAppPkg;
    private int num = 10;  // 请求的item数量
    private int page = 1;
    private String appChannel;  // 应用渠道

    public RecomRequestBuilder(HashMap params, int sdkTrack, RequestCallback listener) {
        if (params != null) {
            adspaceId = (String) params.get("adspaceid");
            from = (String) params.get("from");
            ch = (String) params.get("ch");
            recomAppName = (String) params.get("recom_appname");
            recomAppPkg = (String) params.get("recom_apppkg");
            // num and page must be Integer entries; a missing one makes the unboxing cast throw
            // before any callback, and the field defaults never survive.
            num = (int) params.get("num");
            page = (int) params.get("page");
            appChannel = (String) params.get("appchannel");

            // validateParams reports the first empty id itself, so returning here is enough.
            if (!validateParams(adspaceId, from, ch, listener)) {
                return;
            }

            // recom_appname is required, while a missing recom_apppkg is sent as an empty string.
            if (TextUtils.isEmpty(recomAppName)) {
                callbackError(listener, "appname is necessary");
                return;
            }

            try {
                ReportPayload builder = new ReportPayload();
                // fillAllParams adds the common fields first; the put calls that follow can throw
                // JSONException, which is turned into an onError call below.
                builder.fillAllParams();

                builder.put("num", num);
                builder.put("page", page);
                // appchannel goes into the body only when it has text.
                if (!TextUtils.isEmpty(appChannel)) {
                    builder.put("appchannel", appChannel);
                }
                builder.put("recom_appname", recomAppName);
                builder.put("recom_apppkg", TextUtils.isEmpty(recomAppPkg)?"":recomAppPkg);

                // 构造url
                StringBuilder urlBuilder = new StringBuilder(SdkConstants.server("https://appbox.example") + "/BusinessApp/recByApp?");

                // 基础参数集合
                urlBuilder.append("ch=").append(ch).append("&").append("from=").append(from)
                        .append("&").append("adspaceid=").append(adspaceId)
                        .append("&").append("apiversion=").append(2)
                        .append("&").append("sdk_track=").append(sdkTrack).append("&ts=")
                        .append(System.currentTimeMillis() / 1000);

                // The body is the payload's text form, while the URL carries the ids and the
                // timestamp.
                callbackSuccess(listener, urlBuilder.toString(), builder.toString());

            } catch (JSONException e) {
                Logger2.warnThrowable(e);
                callbackError(listener, e.getMessage());
            }

        } else {
            // A null map is reported through onError instead of throwing.
            callbackError(listener, "builder can not be null");
        }
    }
}
