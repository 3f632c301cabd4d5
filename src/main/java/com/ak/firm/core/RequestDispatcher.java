/*
 * Carries a request from building through reporting. The constructor picks a builder by the type
 * entry. The builder hands a URL and body to a callback that encrypts and posts it. The HTTP task
 * then reports back to this object. A 200 response with errno 0 has its track items cached and the
 * rest of the object forwarded to the listener. The failure paths in this class go through
 * notifyFailure, which sends an event report before notifying the listener.
 */
package com.ak.firm.core;

import com.ak.sdk.core.model.InjectTask;
import com.ak.a.a.cache.CacheStore;
import com.ak.sdk.core.report.EventReporter;
import com.ak.base.LogUtil.Logger2;
import com.ak.firm.core.request.RecomRequestBuilder;
import com.ak.firm.core.request.SearchRequestBuilder;
import com.ak.firm.core.request.TagRequestBuilder;
import com.ak.http.PostHttpTask;
import com.ak.http.RequestConfig;
import com.ak.http.ResponseCallback;
import beltaza.TaskExecutor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部请求派发器，处理请求构造、HTTP请求、结果解析
 */
public final class RequestDispatcher implements ResponseCallback {

    /**
     * Receives results and errors; when null, responses are still cached and failures still
     * reported, but nothing is forwarded.
     */
    private BridgeDataNotifier listener;

    /**
     * The type entry must be an Integer, since the cast unboxes it. Types 1 and 2 use the search
     * builder, 100 the tag builder and 101 the recommendation builder, each with sdk_track 0. Any
     * other value builds nothing and produces no callback.
     */
    public RequestDispatcher(HashMap params, BridgeDataNotifier listener) {
        this.listener = listener;
        int type = (int) params.get("type");
        switch (type) {
            case 1:
            case 2:
                // Builders do all their work inside their constructors, so the new object is
                // discarded and the outcome arrives only through the callback.
                new SearchRequestBuilder(params, 0, new SearchCallback(this));
                break;
            case 100:
                new TagRequestBuilder(params, 0, new TagCallback(this));
                break;
            case 101:
                new RecomRequestBuilder(params, 0, new RecomCallback(this));
                break;
            default:
                break;
        }
    }

    /**
     * 执行请求
     * @param requestUrl 请求URL
     * @param params 请求body
     */
    private void sendRequest(String requestUrl, String params) {
        // Same path as the builder callbacks: encrypt, then post with this dispatcher as the
        // response callback. A failure before posting is reported as 840000.
        try {
            Logger2.debug(requestUrl);
            Logger2.debug(params);
            FirmLog.logInfo("请求 url:" + requestUrl + "\n body" + params);
            JSONObject encryptedRequest = RequestEncryptor.buildEncryptedRequest(requestUrl, params);
            String enryptUrl = encryptedRequest.optString("url");
            String enryptBody = encryptedRequest.optString("body");
            RequestConfig config = new RequestConfig(enryptUrl, enryptBody);
            PostHttpTask task = new PostHttpTask(config);
            task.setCallback(this);
            TaskExecutor.getInstance().execute(task);
        }catch (Exception e){
            Logger2.error(e);
            notifyFailure(840000, e.getMessage());
        }
    }

    /**
     * 直接使用url和body执行请求，不进行任何处理
     * @param url url
     * @param params body
     */
    private void enqueueRequest(String url, String params) {
        // Posts the URL and body unchanged, with no encryption, and routes the reply back to this
        // dispatcher.
        RequestConfig config = new RequestConfig(url, params);
        PostHttpTask task = new PostHttpTask(config);
        task.setCallback(this);
        TaskExecutor.getInstance().execute(task);
    }


    @Override
    public final void onResponse(int stateCode, byte[] responseData) {
        // Only status 200 is parsed; any other status maps to 811000 plus the status, so 404 gives
        // 811404.
        if (stateCode == 200) {
            try {
                // 获取数据
                String jsonString = new String(responseData, "UTF-8");
                JSONObject jsonResult = new JSONObject(jsonString);

                // errno is compared as text, so a numeric 0 still matches after optString converts
                // it. A missing errno becomes an empty string and counts as a failure.
                String errno = jsonResult.optString("errno", "");
                if ("0".equals(errno)) {
                    processResponse(jsonResult);
                } else {
                    String errorInfo = "返回失败:" + errno + ":" + jsonResult.optString("error", "");
                    notifyFailure(812000, errorInfo);
                }
            } catch (Throwable e) {
                notifyFailure(812000, e.getMessage());
            }
        } else {
            // 处理状态码失败
            notifyFailure(811000 + stateCode, "http request stateCode:" + stateCode);
        }
    }

    /**
     * 返回结果解析成功
     * @param result 完整结果
     * @throws JSONException 解析异常
     */
    private void processResponse(JSONObject result) throws JSONException {
        FirmLog.logInfo("onLoadDataSuccess: " + result);

        // Each track element is wrapped in an InjectTask and saved to the cache before the
        // listener hears anything. A non-object element makes getJSONObject throw, leaving earlier
        // items saved and the error reported by onResponse.
        if (result.has("track")) {  // 如果有track
            JSONArray array = result.getJSONArray("track");  // 转换为JSONArray
            FirmLog.logInfo("track size: " + array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsitem = array.getJSONObject(i);
                if (jsitem != null) {
                    FirmLog.logInfo("单条：: " + jsitem);
                    InjectTask task = new InjectTask(jsitem);
                    CacheStore.save(task);   // 存储缓存
                }
            }
        }

        // 整体数据多一次拷贝
        JSONObject sjson = new JSONObject(result.toString());
        if (sjson.has("track")) {   // copy部分直接去除track
            sjson.remove("track");
        }

        if (listener != null) {
            listener.notifyData(sjson);  // 通知结果
        }
    }

    // 失败处理日志返回
    protected final void notifyFailure(int errorCode, String errorInfo) {
        // Reports the same code and text as an event, then passes them to the listener, which
        // posts an ErrorNotifyTask to the bridge.
        FirmLog.logInfo("onBuildFailed");
        EventReporter.createEvent(errorCode, errorInfo).send();  // 日志上报
        if (listener != null) {
            listener.notifyError(errorCode, errorInfo);  // 失败回调
        }
    }

    /**
     * 深拷贝
     * @param json JSONObject
     * @return JSONObject
     */
    private static JSONObject copyJson(JSONObject json) throws JSONException{
        // Round-trips through text, so nested objects and arrays in the result are new instances.
        return new JSONObject(json.toString());  // 深拷贝
    }

    /**
     * http请求返回结果
     * @param statusCode 返回状态
     */
    @Override
    public final void onStateError(int statusCode) {
        // Uses the same code scheme as a non-200 reply in onResponse: 811000 plus the status.
        notifyFailure(811000 + statusCode, "http request stateCode:" + statusCode);
    }

    /**
     * A cancelled request sends no report and makes no listener call.
     */
    @Override
    public final void onCancel() {
        // do nothing
    }

    /**
     * http请求返回异常结果
     * @param errorInfo 异常原因
     */
    @Override
    public final void onFailure(String errorInfo) {
        // Transport failures use the base code 811000 with no status added.
        notifyFailure(811000, errorInfo);
    }
}
