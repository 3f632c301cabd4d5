/*
 * Callback for recommendation builds made by AdRequestHandler; it encrypts the URL and body into
 * one JSON object and hands it to the listener as data, without any HTTP call.
 */
package com.ak.firm.core.request;

import com.ak.base.LogUtil.Logger2;
import com.ak.firm.core.RequestEncryptor;

import org.json.JSONObject;

final class HandlerRecomCallback implements RequestCallback {
    final AdRequestHandler owner;
    HandlerRecomCallback(AdRequestHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void onRequestReady(String requestUrl, String params) {
        JSONObject dataObject;
        try {
            // Any Throwable here, including one from encryption, is reported through the handler
            // as 840000; build errors arrive separately as 820000 through onError.
            dataObject = RequestEncryptor.buildEncryptedRequest(requestUrl, params);
            Logger2.debug("onRequestMakeSuccess");
            if (owner.listener != null) {
                owner.listener.notifyData(dataObject);
            }
        } catch (Throwable e) {
            Logger2.error(e);
            this.owner.onRequestFailed(840000, e.getMessage());
        }
    }

    @Override
    public final void onError(String errorInfo) {
        owner.onRequestFailed(820000, errorInfo);
    }
}
