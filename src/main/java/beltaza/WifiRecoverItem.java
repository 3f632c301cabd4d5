/*
 * "Wifi" recover session that restores saved networks from the first given file and shows a timed,
 * simulated progress bar meanwhile. sendFiles posts a start message to a main-thread Handler. The
 * Handler starts a ProgressTracker timer whose callbacks pass progress to the session listener.
 * After the restore, sendFiles may sleep, then posts a completion message. The listener field is
 * shared between the caller's thread and the main-thread callbacks.
 */
package beltaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.transfer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WifiRecoverItem implements SendController.SendSession {

    private Context context;
    private String message = "";
    private boolean wifiOk = false;
    private int lastProgress = 0;
    /**
     * Set by sendFiles and read by the tracker callbacks on the main thread.
     */
    private SendController.SessionListener listener;

    //wifi还原进度
    private ProgressTracker wifiTransfer = new ProgressTracker();
    /**
     * Message codes for the Handler: start the timed progress, or complete it.
     */
    private final int progressWhat = 0;
    private final int doneWhat = 1;

    /**
     * Bound to the main looper, so the tracker is started and completed on the main thread
     * whichever thread calls sendFiles.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case progressWhat:
                    // obj carries the total duration in milliseconds and arg1 the number of
                    // updates, as sendProgress packs them.
                    long data = (Long) msg.obj;
                    int delay = msg.arg1;
                    // The listener is attached just before starting, so timer callbacks go to
                    // transferListener.
                    wifiTransfer.setListener(transferListener);
                    wifiTransfer.startTimer(data, delay);
                    break;
                case doneWhat:
                    long val = (Long) msg.obj;
                    // Passes on the duration from sendComplete, which sendFiles sets to 0.
                    wifiTransfer.complete(val);
                    break;
            }
        }
    };

    private ProgressTracker.ProgressListener transferListener = new ProgressTracker.ProgressListener() {

        @Override
        public void onReady() {

        }

        @Override
        public void onStarted(final long progress) {
            if (listener != null) {
                // Copies the field to a local before the call because sendFiles on another thread
                // may replace it.
                SendController.SessionListener l = listener;
                if (l != null) {
                    l.onResult(progress, message, WifiRecoverItem.this);
                }
            }
        }

        @Override
        public void onProgress(final long progress) {
            if (listener != null) {
                SendController.SessionListener l = listener;
                if (l != null) {
                    l.onResult(progress, message, WifiRecoverItem.this);
                }
            }
        }
    };

    public WifiRecoverItem() {
        context = AppContext.getContext();
        message = context.getResources().getString(R.string.recover_wifi_msg);
    }

    @Override
    public void setTaskListener(SendController.SessionListener listener) {

    }

    @Override
    public long addTaskListener(SendController.SessionListener track) {
        return 0;
    }

    @Override
    public String getPath() {
        return "Wifi";
    }

    @Override
    public String createTask(String path, String outPath, Object obj, SendController.SessionListener track) {
		if(context != null){
			return context.getResources().getString(R.string.send_wifi_msg);
		} else {
			return "";
		}
    }

    @Override
    public float getProgress() {
        return 0.5F;
    }

    @Override
    public boolean sendFiles(ArrayList<File> files, SendController.SessionListener listener) {
        // Stored before the start message is posted so the callbacks use this call's listener.
        this.listener = listener;
        // 2000 ms with 100 updates, which is one update about every 20 ms.
        sendProgress(2000, 100);
        long time = System.currentTimeMillis();
        wifiOk = recoverWifiFile(files, listener);
        if (DebugFlags.debugEnabled) {
            TransferLog.logWarn("REC", "OnRecoverWifi=>" + wifiOk);
        }
        // A restore under 2 s is followed by a further full 2 s sleep, so a 300 ms restore returns
        // after about 2.3 s; a slower restore adds no wait.
        if ((System.currentTimeMillis() - time) < 2000) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }
        // Completion is posted after any sleep, which lets the timed bar run before it is closed.
        sendComplete(0);
        return wifiOk;
    }

    @Override
    public long getSentBytes() {
        // Only counted after a successful restore; a missing tag list or a non-numeric extra gives
        // 0.
        if (wifiOk) {
            ArrayList<RecoverStore.FileTag> list = StorageManager2.filterItemsByType("Wifi");
            if (list != null && list.size() > 0) {
                RecoverStore.FileTag tag = list.get(0);
                String text = tag.extra;
                try {
                    long speed = Long.parseLong(text);
                    return speed;
                } catch (NumberFormatException e) {
                }
            }
        }

        return 0;
    }

    @Override
    public long getTotalBytes() {
        // The total is the count of wifi setting items from getStatus.
        return getStatus();
    }

    private boolean recoverWifiFile(ArrayList<File> paths, SendController.SessionListener listener) {
        boolean result = false;
        // Only the first file is used; null or empty input gives false.
        if (paths == null || paths.size() == 0) {
            return result;
        }
        File file = paths.get(0);
        //还原wifi网络文件
        TransferLog.logError("WifiTransferItem", "recoverWifi " + file.getPath());
        WifiHelper.restoreNetworksFromFile(file.getPath());
        // True once restoreNetworksFromFile returns without throwing.
        result = true;
        return result;
    }

    /**
     * 模拟进度条，发送
     *
     * @param duringTime    进度条总时间
     * @param progressTimes 进度条刷新次数
     */
    private void sendProgress(long duringTime, int progressTimes) {
        Message msg = new Message();
        msg.obj = Long.valueOf(duringTime);
        msg.arg1 = progressTimes;
        msg.what = progressWhat;
        handler.sendMessage(msg);
    }

    private void sendComplete(long duringTime) {
        Message msg = new Message();
        msg.obj = Long.valueOf(duringTime);
        msg.what = doneWhat;
        handler.sendMessage(msg);
    }

    @Override
    public int getStatus() {
        // Uses the application context from AppContext instead of the stored field; a missing
        // "wifi" key gives 0.
        List<NetworkItemBase> list = (List) TransferFacade.getInstance().getDataSource().getSettingItems(AppContext.getContext().getApplicationContext()).get("wifi");
        return list != null ? list.size() : 0;
    }
}
