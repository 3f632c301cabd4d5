package com.ak.juhe.sdk;

import android.content.Context;

import com.ak.base.AppContext;
import com.ak.base.LogUtil;
import com.ak.firm.bridge.FirmBridgeObject;
import com.ak.firm.core.BridgeDataNotifier;
import com.ak.firm.core.FirmLog;
import com.ak.firm.core.RequestDispatcher;
import com.ak.firm.core.request.AdRequestHandler;
import com.ak.firm.res.RequestDataListener;
import com.ak.sdk.core.report.EventReporter;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The SDK's entry: app lookups by package name, recommendation requests, and the events of the
 * apps they returned, which go to the trackers each response named for its bind id.
 */
public final class FirmSDKManager {
    public static boolean DEBUG = false;

    private static volatile FirmSDKManager instance;
    private volatile String channel;

    public static FirmSDKManager getInstance() {
        if (instance == null) {
            synchronized (FirmSDKManager.class) {
                if (instance == null) {
                    instance = new FirmSDKManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        AppContext.init(context);
        FirmLog.debugEnabled = DEBUG;
    }

    /**
     * Sent as "appchannel" with every request.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Asks the ad server for the given packages and waits for the answer: the response without its
     * trackers, or null on an error or when the wait runs out.
     */
    public JSONObject getApkResInfoSyncImpl(String from, String ch, String adSpaceId,
            LinkedHashSet<String> pnames, long duration, TimeUnit units) {
        final CountDownLatch done = new CountDownLatch(1);
        final JSONObject[] result = new JSONObject[1];
        new RequestDispatcher(buildParams(from, ch, adSpaceId, pnames, pnames.size(), 1),
                new BridgeDataNotifier(new FirmBridgeObject() {
                    @Override
                    public void invoke(int code, Object[] args) {
                        if (code == 84001) {
                            result[0] = (JSONObject) args[0];
                        }
                        done.countDown();
                    }
                }));
        try {
            done.await(duration, units);
        } catch (InterruptedException e) {
            LogUtil.logThrowable(e);
        }
        return result[0];
    }

    /**
     * Builds the encrypted request of one page of recommendations for the given packages, in the
     * second ad space, and hands {url, body} to the listener without sending it.
     */
    public void getApkResInfoASync2(LinkedHashSet<String> pnames, int sceneType, int num,
            final RequestDataListener listener) {
        new AdRequestHandler(buildParams(FirmConf2.From, FirmConf2.Ch, FirmConf2.AdSpaceId, pnames, num, sceneType),
                new BridgeDataNotifier(new FirmBridgeObject() {
                    @Override
                    public void invoke(int code, Object[] args) {
                        if (code == 84001) {
                            listener.onRequestMakeSuccess((JSONObject) args[0]);
                        } else if (code == 84002) {
                            listener.onRequestMakeFailed((Integer) args[0], (String) args[1]);
                        }
                    }
                }));
    }

    private HashMap buildParams(String from, String ch, String adSpaceId, LinkedHashSet<String> pnames,
            int num, int page) {
        HashMap params = new HashMap();
        params.put("type", 2);
        params.put("from", from);
        params.put("ch", ch);
        params.put("adspaceid", adSpaceId);
        params.put("pnames", pnames);
        params.put("num", num);
        params.put("page", page);
        params.put("appchannel", channel);
        return params;
    }

    public void onAppShowed(String bindId, String apkId, String downUrl) {
        EventReporter.reportEvent(1, bindId);
    }

    public void onAppClicked(String bindId, String packageName, Object reportInfo) {
        EventReporter.reportEvent(2, bindId);
    }

    public void onAppDownloadStart(String bindId, String packageName, Object reportInfo) {
        EventReporter.reportEvent(5, bindId);
    }

    public void onAppDownloadCompleted(String bindId, String packageName, Object reportInfo) {
        EventReporter.reportEvent(6, bindId);
    }

    /**
     * The trackers have no install-start event; only the log hears of it.
     */
    public void onAppInstallStart(String bindId, String packageName, Object reportInfo) {
        LogUtil.info("install start: " + bindId + " " + packageName);
    }

    public void onAppInstallComplete(String bindId, String packageName, Object reportInfo) {
        EventReporter.reportEvent(3, bindId);
    }
}
