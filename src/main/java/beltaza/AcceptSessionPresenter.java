/*
 * Singleton that runs one accept attempt with a 20-second deadline and reports the outcome to a
 * single listener. startAccept arms timeoutRunnable on timeoutHandler. While the controller
 * reports a connection, startAccept releases it and retries after 1.5 s; otherwise it hands the
 * controller that handler. destroy clears every pending callback and message and shuts the
 * controller down.
 */
package beltaza;

import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AcceptSessionPresenter {

    private AcceptSessionContract.Listener listener;
    private TransferController apController;
    private HotspotController2 hotspotHelper;

    // 超时处理
    private Handler timeoutHandler = new Handler() {
        // The handler is bound to the Looper of the thread that first calls getInstance, because
        // new Handler() with no argument uses the current thread's Looper. Removing
        // timeoutRunnable first means either message cancels the deadline: 1000 reports
        // acceptance, 1001 a timeout, and any other code is dropped.
        @Override
        public void handleMessage(Message msg) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            switch(msg.what) {
                case 1000:
                    if(listener != null) {
                        listener.onAccepted();
                    }
                    break;
                case 1001:
                    if(listener != null) {
                        listener.onTimeout();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 定时任务
    private Runnable timeoutRunnable = new Runnable() {
        // Fires 20 s after the latest startAccept. Clearing the handler with null also drops any
        // queued 1.5 s retry, so no new attempt starts after a timeout.
        @Override
        public void run() {
            timeoutHandler.removeCallbacksAndMessages(null);
            if(listener != null) {
                listener.onTimeout();
            }
        }
    };

    public static AcceptSessionPresenter getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static AcceptSessionPresenter instance = new AcceptSessionPresenter();
    }

    private AcceptSessionPresenter() {

        apController = TransferManager.getInstance().getController(AppContext.getContext());
        hotspotHelper = new HotspotController2(AppContext.getContext());

    }

    public void release() {

    }

    /**
     * 设置
     */
    public void setListener(AcceptSessionContract.Listener listener) {
        if(this.listener != listener) {
            this.listener = listener;
        }
    }

    /**
     * 开始接收，创建或重启
     */
    public void startAccept() {

        // 20秒后超时
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, 20000L);

        if(apController.isConnected()) {
            apController.stopScan();
            apController.release();
            // Each retry calls startAccept again, which re-arms a fresh 20 s deadline, so the
            // deadline is pushed back for as long as isConnected stays true.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAccept();
                }
            }, 1500L);
        } else {
            apController.setHandler(timeoutHandler);
        }
    }

    /**
     * 获取wifi信息
     */
    public WifiConfiguration getApConfig() {
        return apController.getWifiConfig();
    }

    /**
     * 是否移除
     */
    public void removeListener(AcceptSessionContract.Listener listener) {
        if(this.listener == listener) {
            this.listener = null;
        }
    }

    /***
     * 销毁
     */
    public void destroy(String who) {

        try {
            timeoutHandler.removeCallbacksAndMessages(null);
            apController.release();
            apController.stopScan();
        } catch (Exception e) {
            Log.e("AcceptSessionPresenter", "[" + who + "]" + "[Exception][destoryInstance]" + e);
        }
    }
}
