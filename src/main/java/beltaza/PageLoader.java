/*
 * Fetches one page asynchronously. requestPage builds a request from the page field and
 * parameters, records the send time and sends the request through RequestManager. When the
 * response arrives, the send and receive times, the same request builder and the JSON go to
 * TemplateFactory.parseLegacyCards. The parsed list is then handed to the optional callback, with
 * the builder passed as its request info.
 */
package beltaza;

import android.content.Context;

import com.qihoo.modulation.protocol.impl.TemplateBase;

import java.util.List;

import org.json.JSONObject;

public class PageLoader {
    public static interface Callback {
        void onResult(BaseRequestInfo requestInfo, List<TemplateBase> templateBases);
    }

    public static void requestPage(final Context context, String pageField, String pageParams, final Callback callback) {
        if (DebugLog.isDebug()) {
            DebugLog.log("APPSTORE_NETWORK",
                    "requestNormal pageField:" + pageField);
        }
        // The time is taken before the request is sent, so the interval up to responseTs includes
        // the network round trip. It is final so the anonymous callback can read it.
        final long requestTs = System.currentTimeMillis();
        final UrlRequestBuilder requestBuilder = new UrlRequestBuilder(pageField, pageParams);
        RequestManager.getInstance().sendRequest(requestBuilder.buildRequest(), null,
                new RequestManager.ResponseCallback() {

                    @Override
                    public void onResult(JSONObject jsonObject, String errorMsg) {
                        if (DebugLog.isDebug()) {
                            DebugLog.log("APPSTORE_NETWORK",
                                    "onResponse jsonObject:" + jsonObject);
                        }
                        long responseTs = System.currentTimeMillis();
                        List<TemplateBase> cards = TemplateFactory.parseLegacyCards(context, requestTs,
                                responseTs, requestBuilder, jsonObject);
                        // The callback is optional; the response is parsed even when it is null.
                        if (callback != null) {
                            callback.onResult(requestBuilder, cards);
                        }
                    }
                });
    }
}
