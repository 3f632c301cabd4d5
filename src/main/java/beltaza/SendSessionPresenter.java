/*
 * Singleton presenter that runs a send session and passes its events to a TransferView on the main
 * thread. prepare copies the selected circle and the connected user from ConnectSessionPresenter,
 * and attachView sets the view. startSend registers the disconnect listener, resets the progress
 * mode and starts the transfer with transferListener. Each transfer callback builds its data and
 * posts a Runnable through mainHandler; the Runnable checks view for null when it runs, so nothing
 * reaches the view after destroy. stopWithReason cancels sending and tears down the connection
 * session.
 */
package beltaza;

import android.os.Handler;
import android.os.Looper;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

public class SendSessionPresenter {
    /**
     * Set by attachView and cleared by destroy; posted Runnables read it on the main thread, so it
     * may become null between posting and running.
     */
    private TransferContract.TransferView view;
    private boolean cancelled;
    public ApShareCircleInfo circleInfo;
    public NioUserInfo userInfo;
    private boolean sending;

    /**
     * Registered with ConnectSessionPresenter in startSend and removed in destroy. Each of the
     * three disconnect callbacks tells the view the AP server exited and destroys the connection
     * session with a reason string; the other callbacks do nothing.
     */
    private ConnectContract.ConnectView disconnectListener = new ConnectContract.ConnectView() {
        @Override
        public void onCircleFound(ApShareCircleInfo circleInfo) {
        }

        @Override
        public void onSearchError(String error) {
        }

        @Override
        public void onUserConnected(NioUserInfo userInfo) {
        }

        @Override
        public void onSessionClosed() {
        }

        @Override
        public void onExceptionDisconnected() {
            if (view != null) {
                view.onApServerExit();
            }
            ConnectSessionPresenter.getInstance().destroy("SendSessionPresenter onWifiDisconnectByException");
        }

        @Override
        public void onUserDisconnected() {
            if (view != null) {
                view.onApServerExit();
            }
            ConnectSessionPresenter.getInstance().destroy("SendSessionPresenter handleDisconnectException");
        }

        @Override
        public void onServerDisconnected() {
            if (view != null) {
                view.onApServerExit();
            }
            ConnectSessionPresenter.getInstance().destroy("SendSessionPresenter handleDisconnectException");
        }

        @Override
        public void onSessionAborted() {
        }
    };
    /**
     * When true, onProgress maps the percentage through a square root; startSend resets it to
     * false and both branches of onSpaceAvailable set it to true.
     */
    private boolean sqrtProgress = false;

    /**
     * The only instance is created in SendSessionHolder when getInstance first loads that class.
     */
    private SendSessionPresenter() {
    }

    public static SendSessionPresenter getInstance() {
        return SendSessionHolder.instance;
    }

    /**
     * Copies references from ConnectSessionPresenter; if that presenter later reassigns its
     * fields, this presenter sees the change only after prepare runs again.
     */
    public void prepare() {
        cancelled = false;
        sending = false;
        circleInfo = connectPresenter.selectedCircle;
        userInfo = connectPresenter.connectedUser;
    }

    public void attachView(TransferContract.TransferView view) {
        this.view = view;
    }

    public void startSend() {
        // Registering disconnectListener before starting lets disconnects during the transfer
        // reach it. view.onFinish runs at once on the calling thread, unlike the posted callbacks.
        connectPresenter.setView(disconnectListener);
        if (view != null) {
            view.onFinish();
        }
        sqrtProgress = false;
        sending = true;
        TransferFacade.getInstance().startTransfer(AppContext.getContext(), transferListener);
    }

    public void registerCompleteListener() {
        // SendDataCenter later calls completeListener when all sends or receives are cancelled.
        SendDataCenter.getInstance().prepareAndSend(completeListener, TransferManager.getInstance().getController(AppContext.getContext()));
    }

    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whatever thread delivers
     * the callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConnectSessionPresenter connectPresenter = ConnectSessionPresenter.getInstance();

    private SendDataCenter.SendListener transferListener = new SendDataCenter.SendListener() {

        @Override
        public void onProgress(final int totalCount, final int success,
                               final long totalSize, final long current,
                               final long remainingTime, final String fullname) {
            // The value is totalCount divided by success times 100, clamped to 0..100, so
            // totalCount 1 and success 4 give 25. A success of 0 gives infinity, which the int
            // cast turns into Integer.MAX_VALUE and the clamp into 100; 0 over 0 gives NaN, which
            // casts to 0.
            int temp = (int) ((double) totalCount / success * 100.0);
            if (temp < 0) temp = 0;
            else if (temp >= 100) temp = 100;
            // Square-root curve makes the bar advance faster early on
            if (sqrtProgress) {
                // For example 25 becomes sqrt(0.25)*100 = 50 and 81 becomes 90, while 0 and 100
                // stay the same.
                temp = (int) (Math.sqrt((double) temp / 100) * 100);
                if (temp >= 100) temp = 100;
            }
            // The view reads these keys. TOTAL carries success, CURRENTSIZE carries the totalSize
            // argument and TOTALSIZE carries the current argument.
            final CacheMap<String, Object> map
                    = new CacheMap<String, Object>();
            map.put("PROGRESS", temp);
            map.put("REMAIN", remainingTime);
            map.put("TOTAL", success);
            map.put("FILE_NAME", FileUtils2.getFileName(fullname));
            map.put("CURRENTSIZE", totalSize);
            map.put("TOTALSIZE", current);

            // map is final and filled before posting, so the Runnable sees this call's values. A 0
            // delay still queues behind earlier posts, which keeps the callbacks in order.
            postDelayed(new Runnable() {
                public void run() {
                    if (view != null) {
                        view.onProgress(map);
                    }
                }
            }, 0L);

            if (DebugFlags.enabled) {
                TransferLog.logInfo("SendSessionPresenter", "send file = " + FileUtils2.getFileName(fullname));
            }
        }

        @Override
        public void onFileSent(final NioUserInfo userInfo, final NioFileInfo fileInfo,
                               final MimeTypeUtils.MimeType.Category category, final int totalCount,
                               final float success, final long size) {
            postDelayed(new Runnable() {
                public void run() {
                    if (view != null) {
                        view.onFileProgress(userInfo, fileInfo, category, totalCount, success, size);
                    }
                }
            }, 0L);
            if (DebugFlags.enabled) {
                // This dereferences fileInfo, so a null fileInfo throws here only when
                // DebugFlags.enabled is set.
                TransferLog.logInfo("SendSessionPresenter", "onSendItemProgress file = " + FileUtils2.getFileName(fileInfo.sendFileFullPath));
            }
        }

        @Override
        public void onCompleted() {
            if (DebugFlags.enabled) {
                TransferLog.logInfo("SendSessionPresenter", "Send Finish");
            }
            // Counts finished sends across runs in default shared preferences: a stored 4 becomes
            // 5, and a missing key starts at 0 and is stored as 1.
            int times = SharedPrefsHelper.getDefaultInt("count_data_sent_times", 0) + 1;
            SharedPrefsHelper.putDefaultInt("count_data_sent_times", times);
            // The view is told about completion through its onSpaceNotEnough method.
            postDelayed(new Runnable() {
                public void run() {
                    if (view != null) {
                        view.onSpaceNotEnough();
                    }

                }

            }, 0L);

        }

        @Override
        public void onClientExit() {
            TransferLog.logInfo("SendSessionPresenter", "onSendClientExit: Client Exit ");
        }

        @Override
        public void onSpaceAvailable() {
            // Both branches set sqrtProgress and post the same steps; the sorted branch also
            // clears TransferSettings' sorted flag first. The posted code sets the send mode to 0
            // and stops the transfer only while a view is attached.
            if (TransferSettings.getInstance().sorted) {
                TransferSettings.getInstance().sorted = false;
                sqrtProgress = true;
                postDelayed(new Runnable() {
                    public void run() {
                        if (view != null) {
                            view.onConnectWait();

                            SendDataCenter.getInstance().setSendMode(0);
                            TransferFacade.getInstance().stopTransfer(AppContext.getContext());
                        }
                    }
                }, 0L);
            } else {
                sqrtProgress = true;
                postDelayed(new Runnable() {
                    public void run() {
                        if (view != null) {
                            view.onConnectWait();
                            SendDataCenter.getInstance().setSendMode(0);
                            TransferFacade.getInstance().stopTransfer(AppContext.getContext());
                        }

                    }
                }, 0L);
            }

        }

        @Override
        public void onSpaceNotEnough() {
            // This notice reaches the view through onReady; the log line below is written before
            // the posted update runs.
            postDelayed(new Runnable() {
                public void run() {
                    if (view != null) {
                        view.onReady();
                    }
                }
            }, 0L);
            TransferLog.logInfo("SendSessionPresenter", "not enough!");
        }

        @Override
        public void onCategoryDone(final MimeTypeUtils.MimeType.Category category) {
            // A finished category is passed to the view's onCategoryBegin.
            postDelayed(new Runnable() {

                public void run() {
                    if (view != null) {
                        view.onCategoryBegin(category);
                    }

                }

            }, 0L);

        }
    };

    /**
     * Both callbacks mark SendDataCenter as prepared before posting the client-exit notice to the
     * view.
     */
    private StopFileCallback completeListener = new StopFileCallback() {

        @Override
        public void onAllSendFileCancelled() {
            SendDataCenter.getInstance().setPrepared(true);
            postDelayed(new Runnable() {

                public void run() {
                    if (view != null) {
                        view.onClientExit();
                    }
                }

            }, 0L);
        }

        @Override
        public void onAllReceiveFileCancelled() {
            SendDataCenter.getInstance().setPrepared(true);
            postDelayed(new Runnable() {
                public void run() {
                    if (view != null) {
                        view.onClientExit();
                    }
                }
            }, 0L);
        }
    };

    public void destroy() {
        // Detaches the view and unregisters disconnectListener but does not cancel sending;
        // Runnables still queued find view null and do nothing.
        view = null;
        connectPresenter.removeView(disconnectListener);
    }

    public void stopWithReason(String reason) {
        // The flags are set first. Then the data center cancels its send, the transfer facade is
        // resumed with a null listener, and the connection session is destroyed with the given
        // reason.
        cancelled = true;
        sending = false;
        SendDataCenter.getInstance().cancelSend();
        TransferFacade.getInstance().resumeTransfer(AppContext.getContext(), null);
        connectPresenter.destroy(reason);
    }

    private void postDelayed(Runnable r, long delay) {
        // Null Runnables are ignored; every caller here passes a delay of 0.
        if (r != null) {
            mainHandler.postDelayed(r, delay);
        }
    }

    /**
     * The JVM initialises this holder class lazily and only once, so getInstance creates the
     * presenter on first use without explicit locking.
     */
    static class SendSessionHolder {
        public static SendSessionPresenter instance = new SendSessionPresenter();
    }

}
