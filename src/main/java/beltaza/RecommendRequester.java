/*
 * Fetches recommendation data in two hops: the Firm SDK builds a request url and body from a set
 * of package names, then a new thread posts that body to a fixed endpoint, injects the parsed JSON
 * back into the SDK and reports it. fetchSync turns this asynchronous chain into a blocking call
 * through a static latch and result slot. It reuses one static requester whose scene and sceneType
 * it overwrites on every call.
 */
package beltaza;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ak.firm.res.RequestDataListener;
import com.ak.juhe.sdk.FirmSDKDataInject;
import com.ak.juhe.sdk.FirmSDKManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 描述: 异步获取推荐应用数据。
 */
public class RecommendRequester {
    private String scene;
    private static RecommendRequester instance = null;
    private int sceneType = 1;
    private Context context;
    private List<String> packageNames;
    /**
     * Replaced on each fetchSync call; the requester's callback counts down whichever latch is
     * current when a response arrives.
     */
    private static CountDownLatch latch;
    private static AtomicReference<JSONObject> result = new AtomicReference<>();
    private RequestCallback callback;

    public static JSONObject fetchSync(Context context, long timeout, TimeUnit timeUnit, String scene, int sceneType, boolean isPrefix) {
        latch = new CountDownLatch(1);
        // Clearing the slot first makes a timeout return null instead of an earlier call's
        // response.
        result.set(null);
        // The package list and callback are fixed when the single instance is first built, so
        // isPrefix has no effect on later calls.
        if (instance == null) {
            List<String> packageNames = null;
            // isPrefix true sends the installed package names, or null if none are found; false
            // sends a list holding one fixed package name.
            if (isPrefix) {
                packageNames = loadInstalledPackages();
            } else {
                packageNames = new ArrayList<>();
            }
            if (!isPrefix) {
                packageNames.add("com.stub.demo");
            }
            RecommendRequester requester = new RecommendRequester(context, packageNames, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    result.set(response);
                    latch.countDown();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    latch.countDown();
                }
            }, scene);
            instance = requester;
        }
        instance.scene = scene;
        instance.sceneType = sceneType;
        instance.requestRecommend();

        try {
            // Waits at most the given timeout; after a timeout or an interruption, whatever result
            // is present, usually null, is returned.
            latch.await(timeout, timeUnit);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result.get();
    }

    private static List<String> loadInstalledPackages() {
        List<String> packageNames = null;
        // Returns null rather than an empty list when the data source reports no apps, and skips
        // entries with an empty package name.
        ArrayList<AppInfo2> installedApps = TransferFacade.getInstance().getDataSource().getInstalledApps(AppContext.getContext());
        if (installedApps != null && installedApps.size() > 0) {
            packageNames = new ArrayList<>();
            for (AppInfo2 info : installedApps) {
                if (info != null && !TextUtils.isEmpty(info.packageName)) {
                    packageNames.add(info.packageName);
                }
            }
        }
        return packageNames;
    }

    public RecommendRequester(Context context, List<String> packageNames, RequestCallback callback, String scene) {
        // Keeps the application context, so the long-lived static instance does not hold on to a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.packageNames = packageNames;
        this.callback = callback;
        this.scene = scene;
    }

    public void requestRecommend() {
        // The LinkedHashSet drops empty and duplicate names and keeps them in first-seen order.
        LinkedHashSet<String> nameSet = new LinkedHashSet<>();
        if (packageNames != null) {
            for (String name : packageNames) {
                if (!TextUtils.isEmpty(name)) {
                    nameSet.add(name);
                }
            }
        }
        FirmSDKManager.getInstance().getApkResInfoASync2(nameSet, this.sceneType, 10, new RequestDataListener() {
            @Override
            public void onRequestMakeFailed(int errorCode, String errorMsg) {
                notifyFailure(errorCode, errorMsg);
            }

            @Override
            public void onRequestMakeSuccess(JSONObject response) {
                if (response == null) {
                    notifyFailure(-1, "err response");
                    return;
                }
                // The SDK response must carry both a non-empty url and a non-empty body; if either
                // is missing, failure -1 is reported.
                String url = response.optString("url");
                String params = response.optString("body");
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(params)) {
                    notifyFailure(-1, "err response");
                    return;
                }
                Log.e("RecommendRequest", "[FirmSdk responseCode]" + response.toString());
                fetchFromUrl(url, params);
            }
        });
    }

    private void fetchFromUrl(String url, final String params) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(params)) {
            return;
        }
        // Only the query string of the SDK url is kept and appended after the scene on a fixed
        // endpoint. "a?x=1" splits into two parts and goes ahead, while a url with no '?' or with
        // several '?' fails with code 0.
        String[] urlParts = url.split("[?]");

        if (urlParts != null && urlParts.length == 2) {
            final String requestUrl = UrlBuilder.buildFinalUrl("http://api.app.example/BusinessApp/huanjiRec?scene=" + scene + "&" + urlParts[1]);
            // The POST runs on a new thread, so the callbacks fire away from the caller's thread.
            Thread requestThread = new Thread() {
                public void run() {
                    try {
                        String response = HttpUtils.postEncodedParams(requestUrl, params);
                        // A null HTTP response reports neither success nor failure, which leaves
                        // fetchSync to run until its timeout.
                        if (response != null) {
                            JSONObject responseObject = new JSONObject(response);
                            // The data is injected into the SDK before success is reported.
                            FirmSDKDataInject injector = new FirmSDKDataInject(responseObject);
                            injector.injectDataToSdk(context.getApplicationContext());
                            Log.e("RecommendRequest", "[HttpDataRequest responseCode]" + response);
                            notifySuccess(responseObject);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        notifyFailure(0, "err response");
                    }
                }
            };
            requestThread.start();
        } else {
            notifyFailure(0, "err response");
        }
    }

    private void notifySuccess(JSONObject response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    private void notifyFailure(int errorCode, String message) {
        if (callback != null) {
            callback.onFailure(errorCode, message);
        }
    }

    public interface RequestCallback {
        void onFailure(int errorCode, String message);

        void onSuccess(JSONObject response);
    }
}
