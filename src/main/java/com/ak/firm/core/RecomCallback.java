/*
 * Takes a built recommendation request, encrypts its URL and body through RequestEncryptor, and
 * posts it over HTTP with the dispatcher as the response callback, so the reply is handled in
 * RequestDispatcher.onResponse. An exception while encrypting or scheduling becomes failure
 * 840000, and a builder error becomes 820000, both through the dispatcher's notifyFailure.
 */
package com.ak.firm.core;

import com.ak.base.LogUtil.Logger2;
import com.ak.firm.core.request.RequestCallback;
import com.ak.http.PostHttpTask;
import com.ak.http.RequestConfig;
import beltaza.TaskExecutor;

import org.json.JSONObject;

final class RecomCallback implements RequestCallback {
    final RequestDispatcher owner;
    RecomCallback(RequestDispatcher dispatcher) {
        this.owner = dispatcher;
    }

    @Override
    public final void onRequestReady(String requestUrl, String params) {
        try {
            Logger2.debug(requestUrl);
            Logger2.debug(params);
            FirmLog.logInfo("请求 url:" + requestUrl + "\n body" + params);
            JSONObject encryptedRequest = RequestEncryptor.buildEncryptedRequest(requestUrl, params);
            // optString gives an empty string for a missing key, so an absent url or body is sent
            // empty rather than raising an error.
            String enryptUrl = encryptedRequest.optString("url");
            String enryptBody = encryptedRequest.optString("body");
            RequestConfig config = new RequestConfig(enryptUrl, enryptBody);
            PostHttpTask task = new PostHttpTask(config);
            task.setCallback(owner);
            TaskExecutor.getInstance().execute(task);
        } catch (Exception e) {
            Logger2.error(e);
            this.owner.notifyFailure(840000, e.getMessage());
        }
    }

    @Override
    public final void onError(String errorInfo) {
        owner.notifyFailure(820000, errorInfo);
    }
}
