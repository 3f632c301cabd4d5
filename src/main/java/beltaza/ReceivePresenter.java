/*
 * Singleton that drives the receiving side of a transfer and forwards its events to one
 * ReceiveView on the main thread. release resets the shared recovery and settings state and
 * installs receiveStateListener as TransferFacade's stats listener, and registerClientListener
 * then waits for a sender. When a client connects, the view is told first. onClientConnected then
 * tunes TransferSettings from the sender's version, attaches the file and message listeners and
 * connects the user. destroy drops pending posts and detaches the listeners.
 */
package beltaza;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.msg.payload.Payload;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

public class ReceivePresenter {

    private ReceiveContract.ReceiveView view;
    private TransferController wifiManager;
    /**
     * Becomes true on the main thread once data, progress, a file or a category has been reported.
     * onProgress reads it to switch to the square-root curve.
     */
    private boolean receiving;
    /**
     * Cleared by release. When true, a client disconnect is reported as onSendFinished instead of
     * onClientExit.
     */
    private boolean sendFinished;
    private NioUserInfo connectedUser;

    /**
     * Main-Looper handler that carries every view call; destroy cancels whatever is still queued
     * on it.
     */
    private Handler mainHandler;

    public static ReceivePresenter getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static ReceivePresenter instance = new ReceivePresenter();
    }

    /**
     * Built on the first getInstance, and the controller obtained here is reused by every later
     * session.
     */
    private ReceivePresenter() {
        mainHandler = new Handler(Looper.getMainLooper());
        wifiManager = TransferManager.getInstance().getController(AppContext.getContext());
    }

    /**
     * 开始接收会话（准备和注册监听部分）
     */
    public void release() {
        // Resets the recovery store and flags for a new session. receiveStateListener is installed
        // here, so stats reach this presenter before any client connects.
        RecoverStore.getInstance().reset();

        TransferSettings.getInstance().photoSelected = true;

        sendFinished = false;
        receiving = false;

        TransferFacade.getInstance().setStatsListener(receiveStateListener);
    }

    /**
     * 设置视图接口
     * @param view
     */
    public void setView(ReceiveContract.ReceiveView view) {
        if(this.view != view) {
            this.view = view;
        }
    }

    /**
     * 注册服务端监听服务
     */
    public void registerClientListener() {

        // 客户端监听器
        wifiManager.addScanListener(new ClientCallback() {
            // Each call registers a new anonymous listener. Every event is posted to the main
            // thread before it touches the view or presenter state.
            @Override
            public void onClientConnected(final NioUserInfo user) {
                TransferLog.logError("ReceiveSessionPresenter", "onClientEnter");

                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        if(view != null) {
                            view.onClientEnter(user);
                        }
                        // Runs after the view is told, on the main thread, and even when no view
                        // is attached, so connection setup does not depend on a UI being present.
                        ReceivePresenter.this.onClientConnected(user);
                    }
                }, 0);

            }

            @Override
            public void onClientDisconnected(final NioUserInfo user) {
                TransferLog.logError("ReceiveSessionPresenter", "onClientExit");

                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        if(view != null) {
                            if (!sendFinished) {
                                view.onClientExit(user);
                            } else {
                                view.onSendFinished();
                            }
                        }
                    }
                }, 0);
            }

            @Override
            public void onServerExit() {
                TransferLog.logError("ReceiveDataActivity", "onApServerExit");

                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        if(view != null) {
                            view.onApServerExit();
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * 取消页面接口引用
     * @param view
     */
    public void removeView(ReceiveContract.ReceiveView view) {
        if(this.view == view) {
            this.view = null;
        }
    }

    /**
     * 接收会话销毁
     * @param who
     */
    public void destroy(String who) {

        // Queued view posts are dropped first, so nothing reaches the view once tear-down starts.
        // The listener removals share one try, so a failure skips the remaining removals and is
        // only logged.
        mainHandler.removeCallbacksAndMessages(null);
        TransferSettings.getInstance().loading = true;

        try {
            wifiManager.addScanListener(null);
            wifiManager.addFileListener(null);
            // The message receivers are static, so these are the same instances that
            // onClientConnected added.
            wifiManager.removeDeviceListener(ReceivePresenter.dataMessageReceiver);
            wifiManager.removeDeviceListener(ReceivePresenter.endMessageReceiver);
        } catch (Exception e) {
            TransferLog.logInfo("ReceiveSessionPresenter", "[onDestroy][remove][mWifiAP]" + e);
        }

    }

    /**
     * 接收统计监听
     */
    private RecoverStore.ReceiveListener receiveStateListener = new RecoverStore.ReceiveListener() {
        @Override
        public void onInsufficientSpace() {
            // Insufficient space is reported as onConnectWait; onNoSpace below maps to
            // onSpaceNotEnough.
            postToUi(new Runnable() {
                @Override
                public void run() {
                    if(view != null) {
                        view.onConnectWait();
                    }
                }
            }, 0);

            TransferLog.logInfo("ReceiveSessionPresenter", "[onReceiveDataWait][MSG_ON_CONNECT_WAIT]");
        }

        @Override
        public void onNoSpace() {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    if(view != null) {
                        view.onSpaceNotEnough();
                    }
                }
            }, 0);

            TransferLog.logInfo("ReceiveSessionPresenter", "[onReceiveSpaceNotEnough][onSpaceNotEnough]");
        }

        @Override
        public void onDataBegin() {
            TransferLog.logInfo("ReceiveSessionPresenter", "[onReceiveDataBegin][MSG_ON_CONNECT_ACCEPTED]");
            postToUi(new Runnable() {
                @Override
                public void run() {

                    receiving = true;
                    if(view != null) {
                        view.onReceiveBegin();
                    }
                }
            }, 0);
        }

        /**
         * 进度更新
         */
        @Override
        public void onProgress(int total, int expect, long size, long totalSize, long remainTime, String fileName) {
            // Example: total 25 of expect 100 gives 25, and while receiving, sqrt(0.25) × 100 =
            // 50. With expect 0 the double division gives Infinity or NaN. These cast to
            // Integer.MAX_VALUE (clamped to 100) or 0.
            int progress = (int) (((double) total / expect) * 100);

            // 限制进度
            if (progress < 0) {
                progress = 0;
            } else if (progress >= 100) {
                progress = 100;
            }

            if(receiving) {
                // The square-root curve keeps the ends fixed (0 stays 0, 100 stays 100) and lifts
                // the middle, so early progress shows higher.
                progress = (int) (Math.sqrt((double) (progress / 100.0d)) * 100.0d);
                if(progress >= 100) {
                    progress = 100;
                }
            }

            if (TextUtils.isEmpty(fileName)) {
                // A missing file name falls back to the localized "data" label before
                // FileUtils2.getFileName is applied.
                fileName = AppContext.getString(R.string.data);
            }

            // A new map is built for each update, so each posted runnable carries its own set of
            // values.
            final CacheMap params = new CacheMap<>();
            params.put("PROGRESS", progress);
            params.put("REMAIN", remainTime);
            params.put("FILENAME", FileUtils2.getFileName(fileName));
            params.put("TOTALSIZE", totalSize);
            params.put("CURRENTSIZE", size);

            postToUi(new Runnable() {
                @Override
                public void run() {

                    receiving = true;
                    if(view != null) {
                        view.onDataProgress(params);
                    }
                }
            }, 0);
        }

        @Override
        public void onFileProgress(final NioUserInfo user, final NioFileInfo file, final MimeTypeUtils.MimeType.Category category, final int total, final float avg, final long time) {

            postToUi(new Runnable() {
                @Override
                public void run() {

                    receiving = true;
                    if(view != null) {
                        view.onFileProgress(user, file, category, total, avg, time);
                    }
                }
            }, 0);
        }

        @Override
        public void onCategoryChanged(final MimeTypeUtils.MimeType.Category category) {
            if (DebugFlags.DEBUG) {
                TransferLog.logInfo("ReceiveSessionPresenter",
                        "onReceiveCategoryBegin = " + category);
            }

            postToUi(new Runnable() {
                @Override
                public void run() {
                    receiving = true;
                    if(view != null) {
                        view.onCategoryBegin(category);
                    }
                }
            }, 0);
        }

        // Handled as the end of the receive. The persisted "count_data_received_times" count goes
        // up by one at once. On the main thread the stats and share-circle listeners are then
        // cleared before the view hears onReceiveFinish, so later stats no longer reach this
        // presenter.
        @Override
        public void onTransferStart() {
            if (DebugFlags.DEBUG) {
                TransferLog.logInfo("ReceiveSessionPresenter",
                        "onReceiveFinish");
            }

            // 记录完成接收一次
            SharedPrefsHelper.putDefaultInt("count_data_received_times",
                    SharedPrefsHelper.getDefaultInt("count_data_received_times", 0) + 1);

            postToUi(new Runnable() {
                @Override
                public void run() {
                    TransferFacade.getInstance().setStatsListener(null);
                    wifiManager.addShareCircleListener(null);

                    if(view != null) {
                        view.onReceiveFinish();
                    }
                }
            }, 0);
        }
    };

    /**
     * 文件数据接收监听
     */
    private ReceiveFileCallback fileListener = new ReceiveFileCallback() {
        // These callbacks run on whatever thread the controller uses, without posting to the main
        // thread. Each event is passed straight to RecoverStore or TransferFacade.
        @Override
        public void onBeginReceiveFile(NioFileInfo nioFileInfo) {
            RecoverStore.getInstance().onFileStarted(AppContext.getContext(), nioFileInfo);
        }

        @Override
        public void onReceiveFileDone(NioFileInfo nioFileInfo, long sizeSpeed) {
            TransferLog.logInfo("onReceiveProgress", "ReceiveDataActivity onFileReceived >>>");
            TransferFacade.getInstance().recordFile(AppContext.getContext(), nioFileInfo, sizeSpeed);
        }

        @Override
        public void onReceiveProgress(long size, long totalSize, long time, String fullPath) {
            TransferFacade.getInstance().recordTransfer(size, totalSize, time, fullPath);
        }

        @Override
        public void onReceiveFileProgress(NioUserInfo userInfo, NioFileInfo nioFileInfo, int progress, float avg, long speed) {
            TransferFacade.getInstance().recordProgress(userInfo, nioFileInfo, progress, avg, speed);
        }
    };

    // 接收部分
    private static MessageListener dataMessageReceiver = new MessageListener() {

        @Override
        public void onMessageReceived(Payload message) {

            TransferLog.logWarn("ReceiveSessionPresenter", "prepareMessageReceiver onMessageReceived");
            if (message == null) {
                return;
            }

            // Only payloads with code 100 go to RecoverStore.onPrepareMessage; null payloads and
            // other codes are ignored.
            if (message.code == 100) {
                RecoverStore.getInstance().onPrepareMessage(message);
            }
        }

    };

    // 结束消息接收器
    private static MessageListener endMessageReceiver = new MessageListener() {

        @Override
        public void onMessageReceived(Payload message) {

            TransferLog.logWarn("ReceiveSessionPresenter", "sendEndMessageReceiver onMessageReceived");
            if (message == null) {
                return;
            }

            // Only payloads with code 104 go to RecoverStore.onDataEnd; null payloads and other
            // codes are ignored.
            if (message.code == 104) {
                RecoverStore.getInstance().onDataEnd(message);
            }

        }
    };

    /**
     * 客户端接入处理
     * @param user
     */
    private void onClientConnected(NioUserInfo user) {
        // Stores the user, then derives session settings from the sender's version string before
        // any listener is attached.
        connectedUser = user;

        // Only the exact version "2.10--" turns notifications off. TextUtils.equals accepts a null
        // version, which just leaves them enabled.
        if(TextUtils.equals("2.10--", user.version)) {
            TransferSettings.getInstance().notifyEnabled = false;
        } else {
            TransferSettings.getInstance().notifyEnabled = true;
        }

        // These checks only switch flags on; a sender that fails them leaves callLogSelected and
        // useDcimFolder as they were.
        if (CommonUtils.isWallpaperVersionOk(user.version)) {
            TransferSettings.getInstance().callLogSelected = true;
        }

        TransferSettings.getInstance().photoSelected = true;

        if(CommonUtils.isSpeederVersionOk(user.version)) {
            StorageManager2.useDcimFolder = true;
        }

        TransferLog.logInfo("OutAppVersion", "" + user.version);

        // A sender passing isFlashVersionOk only clears ready. Otherwise, when exported is set and
        // the saved size is above 0, that size is recorded for the APK category and totalSize is
        // reset to 0.
        if (CommonUtils.isFlashVersionOk(user.version)) {
            TransferSettings.getInstance().ready = false;

        } else if(TransferSettings.getInstance().exported) {
            if (SendDataCenter.getInstance().getSavedSize() > 0) {
                SendDataCenter.getInstance().setSize(MimeTypeUtils.MimeType.Category.APK,
                    SendDataCenter.getInstance().getSavedSize());
                TransferSettings.getInstance().totalSize = 0L;
            }
        }

        // Installed here as well as in release, because onTransferStart clears it; a later
        // connection therefore still gets stats.
        TransferFacade.getInstance().setStatsListener(receiveStateListener);

        // 接收监听
        wifiManager.addShareListener(fileListener);
        wifiManager.addDeviceListener(dataMessageReceiver);
        wifiManager.addDeviceListener(endMessageReceiver);

        // The file and message listeners are already attached when connectUserWithCallback runs.
        wifiManager.connectUserWithCallback(user, null);
    }

    private void postToUi(Runnable r, long delay) {
        // Null runnables are ignored, and a delay of 0 still queues the work behind the current
        // main-thread message.
        if (r != null) {
            mainHandler.postDelayed(r, delay);
        }
    }
}
