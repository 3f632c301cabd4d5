/*
 * Builds requests without sending them. The constructor picks a builder by the type entry, with
 * sdk_track 1. The Handler callbacks then encrypt the built URL and body and pass the resulting
 * object to the listener as data. Build errors (820000) and encryption errors (840000) go through
 * onRequestFailed, which sends an event report and then notifies the listener.
 */
package com.ak.firm.core.request;

import com.ak.sdk.core.report.EventReporter;
import com.ak.base.LogUtil.Logger2;
import com.ak.firm.core.BridgeDataNotifier;
import com.ak.firm.core.RequestEncryptor;

import java.util.HashMap;

import org.json.JSONObject;

public final class AdRequestHandler {

    /**
     * Package-visible so the Handler callbacks can read it directly; may be null.
     */
    BridgeDataNotifier listener;

    public AdRequestHandler(HashMap params, BridgeDataNotifier listener) {
        // 按照不同的类型区分
        this.listener = listener;
        // As in RequestDispatcher, type must be an Integer entry, and any value other than 1, 2,
        // 100 or 101 builds nothing.
        int type = (int) params.get("type");
        switch (type) {
            case 1:
            case 2:
                new SearchRequestBuilder(params, 1, new HandlerSearchCallback(this));
                break;
            case 100:
                new TagRequestBuilder(params, 1,  new HandlerTagCallback(this));
                break;
            case 101:
                new RecomRequestBuilder(params, 1, new HandlerRecomCallback(this));
                break;
            default:
                break;
        }
    }

    /**
     * Does the same as the Handler callbacks' onRequestReady: it encrypts the request and forwards
     * the result, mapping any Throwable to 840000.
     */
    private void handleResponse(String requestUrl, String requestBody) {
        JSONObject dataObject;
        try {
            dataObject = RequestEncryptor.buildEncryptedRequest(requestUrl, requestBody);
            Logger2.debug("onRequestMakeSuccess");
            if (listener != null) {
                listener.notifyData(dataObject);
            }
        } catch (Throwable e) {
            Logger2.error(e);
            onRequestFailed(840000, e.getMessage());
        }
    }

    protected final void onRequestFailed(int errorCode, String errorInfo) {
        Logger2.debug("onRequestMakeFailed");
        EventReporter.createEvent(errorCode, errorInfo).send();  // 日志上报
        if (listener != null) {
            listener.notifyError(errorCode, errorInfo);  // 失败回调
        }
    }

    private void onRequestSuccess(JSONObject dataObject) {
        Logger2.debug("onRequestMakeSuccess");
        if (listener != null) {
            listener.notifyData(dataObject);
        }
    }
}
