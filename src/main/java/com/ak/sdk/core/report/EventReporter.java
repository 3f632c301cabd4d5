/*
 * Sends report requests and fires ad tracking URLs. reportEvent finds a cached InjectTask by a
 * hash of the bind id and picks the tracker list for the action. It fills macros into each URL and
 * passes it to sendRequest, which queues a GET or POST task on TaskExecutor with a fresh
 * ReportCallback.
 */
package com.ak.sdk.core.report;

import android.text.TextUtils;

import com.ak.base.HashUtil;
import com.ak.base.LogUtil;
import com.ak.device.NetworkInfo;
import com.ak.http.GetHttpTask;
import com.ak.http.PostHttpTask;
import com.ak.http.RequestConfig;
import com.ak.http.ResponseCallback;
import beltaza.TaskExecutor;
import com.ak.a.a.cache.CacheStore;
import com.ak.sdk.core.config.SdkInfo;
import com.ak.sdk.core.model.InjectTask;

import java.util.ArrayList;

public final class EventReporter {

    /**
     * Package-private so ErrorEvent can call it. time is only logged, and the call returns as soon
     * as the task is queued.
     */
    static void sendRequest(String url, String data, long time, boolean isPost, String logTag) {
        LogUtil.info("upload url:" + url + "\tparam:" + data + "\ttime" + time);

        final RequestConfig config = new RequestConfig(url, data);
        config.setTag(logTag);
        config.applyDefaults();
        if (isPost) {
            PostHttpTask task = new PostHttpTask(config);
            task.setCallback(newCallback());
            TaskExecutor.getInstance().execute(task);
        } else {
            GetHttpTask task = new GetHttpTask(config);
            task.setCallback(newCallback());
            TaskExecutor.getInstance().execute(task);
        }
    }

    private static ResponseCallback newCallback() {
        return new ReportCallback();
    }

    public static ErrorEvent createEvent(int errorCode, String message) {
        return new ErrorEvent(errorCode, message);
    }

    public static void reportEvent(int action, String bindId) {
        if (TextUtils.isEmpty(bindId)) {
            return;
        }
        // The CacheStore key is HashUtil.digest of the bind id, so a task is found only if it was
        // stored under that same digest.
        String key = HashUtil.digest(bindId);
        InjectTask task = CacheStore.load(key);
        if (task != null) {
            // Codes map to tracker lists as 1 exposure, 2 click, 5 download start, 6 download
            // complete, 3 installed and 4 activation. Any other code sends and logs nothing.
            switch (action) {
                case 1:
                    reportTrackers(task.exposureTrackers, action);
                    LogUtil.info("事件上报：曝光");
                    break;
                case 2:
                    reportTrackers(task.clickTrackers, action);
                    LogUtil.info("事件上报：点击");
                    break;
                case 5:
                    reportTrackers(task.downloadStartTrackers, action);
                    LogUtil.info("事件上报：下载开始");
                    break;
                case 6:
                    reportTrackers(task.downloadCompleteTrackers, action);
                    LogUtil.info("事件上报：下载完成");
                    break;
                case 3:
                    reportTrackers(task.installedTrackers, action);
                    LogUtil.info("事件上报：安装完成");
                    break;
                case 4:
                    reportTrackers(task.activateTrackers, action);
                    LogUtil.info("事件上报：激活");
                    break;
                default:
                    break;
            }
        } else {
            LogUtil.info("本地无此bindid的数据");
        }
    }

    private static void reportTrackers(ArrayList<String> trackers, int action) {
        try {
            // A null list throws here and is caught below, so that action sends nothing. An
            // exception partway through the list stops the remaining URLs.
            for (String url : trackers) {
                if (TextUtils.isEmpty(url)) {
                    LogUtil.info("tk is null");
                    continue;
                }
                url = replaceMacros(url, System.currentTimeMillis());
                // Each tracker goes out as a GET with an empty body, tagged "FirmMacros" plus the
                // action, for example "FirmMacros2" for clicks.
                sendRequest(url, "", System.currentTimeMillis(), false, "FirmMacros" + action);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    private static String replaceMacros(String url, long time) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // replaceAll treats its replacement as a regex replacement string, so a
                // fingerprint containing "$" or "\" throws. url is reassigned only after the whole
                // chain, so the catch returns the original URL with no macros filled.
                url = url.replaceAll("__EVENT_TIME_START__", String.valueOf(time))
                        .replaceAll("__EVENT_TIME_END__", "0")
                        .replaceAll("__NET_STATE__", String.valueOf(NetworkInfo.getNetworkType()))
                        .replaceAll("__OFFSET_X__", "0")
                        .replaceAll("__OFFSET_Y__", "0")
                        .replaceAll("__FINGER_PRINT__", SdkInfo.getFingerPrint())
                        .replaceAll("__CALLER__", "0");
            }
        } catch (Throwable e) {
        }
        return url;
    }
}
