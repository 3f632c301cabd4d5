/*
 * Singleton that finds the share circle whose SSID the caller names, joins it and relays the
 * connection's events to one ConnectView, posting every view call to the main thread. prepare
 * records the Wi-Fi state and clears QuotedStringSet. startSearch arms a 30 s deadline and
 * registers circleListener. After onCircleFound, connectToCircle joins the circle with
 * connectListener, whose disconnect reports are gated by the connected flag. destroy tears the
 * session down and cancels everything still queued on mainHandler.
 */
package beltaza;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectSessionPresenter {

    private ConnectContract.ConnectView view;

    // 连接信息
    public NioUserInfo connectedUser;
    public ApShareCircleInfo selectedCircle;
    /**
     * Set by startSearch. Scan results are matched against it, isCurrentCircle compares the joined
     * Wi-Fi SSID to it, and destroy removes it from QuotedStringSet.
     */
    private String targetSsid;
    private String sessionPassword;
    private int searchRetryCount = 0;

    // 控制参数
    private AtomicBoolean connected;
    /**
     * Whether Wi-Fi was on when prepare ran. destroy turns Wi-Fi off only when this is false;
     * without prepare it stays false, so destroy always disables Wi-Fi.
     */
    private boolean keepWifi;
    /**
     * Cleared by prepare and read through isSessionEnded. It is set by destroy, or by
     * onInvalidMessage when no view is attached to receive onSessionAborted.
     */
    private boolean sessionEnded;

    // 模块对象
    private TransferController wifiManager;
    /**
     * Bound to the main Looper, so posted view callbacks run on the UI thread. It also carries
     * searchTimeoutTask and the startSearch retry, which removeCallbacksAndMessages(null) drops
     * together with the view posts.
     */
    private Handler mainHandler;

    // 工具类
    private WifiHelper2 wifiHelper;
    private HotspotController2 hotspotHelper;
    /**
     * Wall-clock start of the current search, set in startSearch. Scan results arriving more than
     * 30 000 ms after it end the search.
     */
    private long searchStartTime;

    /**
     * 搜索副本监听
     */
    private SearchCallback circleListener = new SearchCallback() {
        /**
         * 搜索结果回调
         * 找到目标副本后设置选中副本信息，并通知界面层
         * @param shareCircleInfoList
         */
        @Override
        public void onScanResult(final Collection<ApShareCircleInfo> shareCircleInfoList) {

            if (shareCircleInfoList == null) {
                return;
            }

            if (DebugFlags.DEBUG) {
                Log.e("ConnectSessionPresenter", "***onFoundShareCircle***");
            }

            // Example: a batch arriving 31 000 ms after startSearch disconnects, cancels
            // searchTimeoutTask and reports "search timeout1", even if the target circle is in
            // that batch.
            if (System.currentTimeMillis() - searchStartTime > 30 * 1000) {

                wifiManager.disconnect();
                mainHandler.removeCallbacks(searchTimeoutTask);
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onSearchError("search timeout1");
                        }
                    }
                }, 0);

                return;
            }

            if (DebugFlags.DEBUG) {
                Log.e("ConnectSessionPresenter", ">>> get client");
                Log.e("ConnectSessionPresenter", "mCircleList size = " + shareCircleInfoList.size());
            }

            // 查找与目标SSID一致的副本，找到后通知界面层
            Iterator<ApShareCircleInfo> iterator = shareCircleInfoList.iterator();
            ArrayList<String> mFilterList = new ArrayList<>();
            while (iterator.hasNext()) {

                final ApShareCircleInfo circle = iterator.next();
                if (circle == null) {
                    continue;
                }

                // An empty or null targetSsid never matches, so without startSearch no circle is
                // ever selected.
                if (!TextUtils.isEmpty(targetSsid) && TextUtils.equals(targetSsid, circle.SSID)) {

                    // 停止timeout任务
                    mainHandler.removeCallbacks(searchTimeoutTask);
                    // selectedCircle is assigned on the main thread and only while a view is
                    // attached. With no view the match is not stored, even though the timeout is
                    // already cancelled.
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                selectedCircle = circle;
                                view.onCircleFound(circle);
                            }
                        }
                    }, 0);

                    // The filter is written in the callback itself, before the posted runnable
                    // runs.
                    TransferSettings.getInstance().filter = circle.shareCircleName;
                    Log.e("Connect Who", "[onFoundShareCircle]" + TransferSettings.getInstance().filter);

                    // Only the first matching circle is used; later entries in the batch are not
                    // examined.
                    return;
                }
            }

            if(mFilterList.size() > 0) {
                searchRetryCount ++;
                if(searchRetryCount > 30) {
                    wifiManager.disconnect();
                    mainHandler.removeCallbacks(searchTimeoutTask);
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.onSearchError("search timeout2");
                            }
                        }
                    }, 0);
                }
            }
        }

        @Override
        public void onSearchFailed() {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onSearchError("void");
                    }
                }
            }, 0);
        }
    };

    /**
     * 搜索连接超时
     */
    private Runnable searchTimeoutTask = new Runnable() {

        @Override
        public void run() {

            // 停止搜索
            wifiManager.disconnect();

            // 停止搜索超时检测
            mainHandler.removeCallbacks(searchTimeoutTask);
            // Clears every pending post on mainHandler, including queued view callbacks and any
            // startSearch retry. The error post below is queued after the clear, so it still runs.
            mainHandler.removeCallbacksAndMessages(null);

            // 通知搜索超时
            postToUi(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onSearchError("search timeout3");
                    }
                }
            }, 0);
        }
    };

    /**
     * 连接副本监听
     */
    private ConnectCallback connectListener = new ConnectCallback() {
        @Override
        public void onClientAccepted(final NioUserInfo user) {

            postToUi(new Runnable() {
                @Override
                public void run() {
                    // connectedUser is written on the main thread inside the post, in the same
                    // step in which the view is told.
                    connectedUser = user;
                    if(view != null) {
                        view.onUserConnected(user);
                    }
                }
            }, 0);

        }

        @Override
        public void onConnectFailed() {

            postToUi(new Runnable() {
                @Override
                public void run() {
                    // Clearing connected makes the three disconnect callbacks below ignore any
                    // later disconnect report for this attempt.
                    connected.set(false);
                    // 连接失败
                    if(view != null) {
                        view.onSessionClosed();
                    }
                }
            }, 0);

        }

        @Override
        public void onClientExit(NioUserInfo user) {
            Log.e("ConnectSessionPresenter", "[onConnectWait]");
        }

        @Override
        public void onDisconnectByException() {

            postToUi(new Runnable() {
                @Override
                public void run() {
                    // Disconnects are reported only while connected is true, that is after
                    // connectToCircle and before a failure or destroy. With no view attached, the
                    // session is destroyed instead.
                    if(connected.get()) {
                        if(view != null) {
                            view.onExceptionDisconnected();
                        } else {
                            destroy("onDisconnectedByException: mSessionView is null");
                        }
                    }
                }
            }, 0);
        }

        @Override
        public void onDisconnectByRemote() {

            postToUi(new Runnable() {
                @Override
                public void run() {
                    if(connected.get()) {
                        if(view != null) {
                            view.onServerDisconnected();
                        } else {
                            destroy("onDisconnectedByServer: mSessionView is null");
                        }
                    }
                }
            }, 0);

        }

        @Override
        public void onDisconnectByLocal() {

            postToUi(new Runnable() {
                @Override
                public void run() {
                    if(connected.get()) {
                        if(view != null) {
                            view.onUserDisconnected();
                        } else {
                            destroy("onDisconnectedByUser: mSessionView is null");
                        }
                    }
                }
            }, 0);
        }

        @Override
        public void onInvalidMessage() {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    if(view != null) {
                        view.onSessionAborted();
                    } else {
                        // With no view to abort, the end is only recorded, so a view that attaches
                        // later can check isSessionEnded.
                        sessionEnded = true;
                    }
                }
            }, 0);
        }
    };

    public static ConnectSessionPresenter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder defers creating the singleton until the first getInstance call, and JVM class
     * initialization runs that creation once even under concurrent calls.
     */
    private static class InstanceHolder {
        public static ConnectSessionPresenter instance = new ConnectSessionPresenter();
    }

    /**
     * Runs once, on the first getInstance. The controller and helpers created here are shared by
     * all later sessions and are never reassigned.
     */
    private ConnectSessionPresenter() {
        connected = new AtomicBoolean(false);
        wifiManager = TransferManager.getInstance().getController(AppContext.getContext());
        wifiHelper = new WifiHelper2(AppContext.getContext());
        hotspotHelper = new HotspotController2(AppContext.getContext());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 准备开始连接会话
     */
    public void prepare() {
        sessionEnded = false;
        keepWifi = wifiHelper.isWifiEnabled();
        hotspotHelper.setApEnabled(null, false);
        QuotedStringSet.clear();
    }

    /**
     * 设置视图接口
     * @param view
     */
    public void setView(ConnectContract.ConnectView view) {
        if(this.view != view) {
            this.view = view;
        }
    }

    /**
     * 开始搜索连接副本
     * @param ssid 分享名
     * @param password 接收端创建给定的密码
     */
    public void startSearch(final String ssid, final String password) {

        targetSsid = ssid;
        sessionPassword = password;

        // 开启依赖：搜索超时检测、WLAN、搜索监听
        mainHandler.removeCallbacks(searchTimeoutTask);
        // Every call restarts the 30 s deadline, including the 1.5 s retries below, so
        // searchTimeoutTask cannot fire while those retries keep coming.
        mainHandler.postDelayed(searchTimeoutTask, 30000L);

        // While the controller is still sharing, it stops and disconnects, then retries with the
        // same ssid and password every 1.5 s until isSharing returns false.
        if (wifiManager.isSharing()) {
            wifiManager.stopScan();
            wifiManager.disconnect();
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startSearch(ssid, password);
                }
            }, 1500L);
        } else {

            QuotedStringSet.replaceWith(ssid);
            searchRetryCount = 0;
            searchStartTime = System.currentTimeMillis();
            hotspotHelper.setApEnabled(null, false);

            wifiManager.disconnect();
            wifiManager.addStatusListener(this.circleListener);
        }
    }

    /**
     * 连接到确定的副本
     * @param circle
     */
    public void connectToCircle(final ApShareCircleInfo circle) {
        wifiManager.joinShareCircle(circle, this.connectListener, null);
        // connected is set as soon as joinShareCircle returns, not when onClientAccepted arrives,
        // and the disconnect callbacks check it.
        connected.set(true);
    }

    /**
     * 是否为指定的副本
     * @return boolean
     */
    public boolean isCurrentCircle() {

        // 获取Wifi情况
        if (wifiHelper.isWifiConnected()) {
            String currentSsid = wifiHelper.getSsid();
            // Example: with target "Abc", a connected SSID that stripQuotes turns into "Abc"
            // returns true. Any other SSID, or Wi-Fi not connected, gives false.
            return TextUtils.equals(this.targetSsid, QuotedStringSet.stripQuotes(currentSsid));
        }

        return false;
    }

    /**
     * 取消页面接口引用
     * @param view
     */
    public void removeView(ConnectContract.ConnectView view) {
        if(this.view == view) {
            this.view = null;
        }
    }

    /**
     * 销毁对象
     * @param who
     */
    public void destroy(String who) {

        // Flags and the Wi-Fi link are reset first. All posts on mainHandler are then dropped, so
        // queued view callbacks and timeouts never run after destroy.
        sessionEnded = true;
        wifiManager.disconnect();
        mainHandler.removeCallbacksAndMessages(null);
        selectedCircle = null;
        connectedUser = null;
        connected.set(false);

        searchRetryCount = 0;
        QuotedStringSet.remove(targetSsid);

        if (!keepWifi) {
            wifiHelper.disableWifi();
        }

        // Only stopScan is guarded. A failure is logged with the caller's who tag and does not
        // prevent the final log line.
        try {
            wifiManager.stopScan();
        } catch (Exception e) {
            Log.e("ConnectSessionPresenter", "[" + who + "]" + "[Exception][destoryInstance]" + e);
        }

        Log.e("ConnectSessionPresenter", "[Finished] " + who);
    }

    /**
     * 会话是否结束
     */
    public boolean isSessionEnded() {
        return sessionEnded;
    }

    /**
     * 是否已连接副本（connectToCircle 之后，连接失败或销毁之前）
     */
    public boolean isConnected() {
        return connected.get();
    }

    /**
     * 将Runnable发送到主线程运行
     * @param r
     * @param delay
     */
    private void postToUi(final Runnable r, long delay) {
        // A null runnable is ignored. A delay of 0 still queues the work, so it runs after the
        // current main-thread message even when called from the main thread.
        if (r != null) {
            mainHandler.postDelayed(r, delay);
        }
    }
}
