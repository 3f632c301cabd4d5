/*
 * Runs a WorkerCallback's doWork on a background thread and relays events to the main thread
 * through a main-looper Handler. When doWork returns, message 1000 is posted; on the main thread
 * it triggers onFinished and then clears the callback. Any other message, including those from
 * sendMessage, goes to onMessage.
 */
package beltaza;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class WorkerThread implements Startable {
    /**
     * Created once in the constructor, and a Thread can be started only once, so each WorkerThread
     * runs its work a single time.
     */
    private Thread worker = null;
    private WorkerCallback listener = null;
    private boolean running = false;
    private Handler handler = null;

    public WorkerThread() {
        this.init();
    }

    private void init() {
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // 1000 marks completion; a sendMessage call using 1000 would also trigger
                // onFinished and the reset.
                if (msg.what == 1000) {
                    if (WorkerThread.this.listener != null) {
                        WorkerThread.this.listener.onFinished();
                        // Reset after onFinished so the callback is still set while it runs.
                        WorkerThread.this.reset();
                    }
                } else if (WorkerThread.this.listener != null) {
                    WorkerThread.this.listener.onMessage(msg.what, msg.obj);
                }

            }
        };
        this.worker = new Thread(new Runnable() {
            public void run() {
                if (WorkerThread.this.listener != null) {
                    try {
                        WorkerThread.this.listener.doWork();
                        Message msg = new Message();
                        msg.what = 1000;
                        WorkerThread.this.handler.sendMessage(msg);
                    } catch (Exception ex) {
                        TransferLog.logInfo("XThread", "[_init][thread][Exception]" + ex);
                    }
                }

            }
        });
    }

    public boolean start(WorkerCallback listener) {
        boolean ret = false;
        if (!this.running && listener != null) {
            ret = true;
            this.running = true;
            this.listener = listener;
            this.worker.start();
        }

        return ret;
    }

    public void stop() {
        // Only sets the interrupt flag; work stops early only if doWork reacts to interruption,
        // and a normal return still posts completion.
        this.worker.interrupt();
    }

    /**
     * Can be called from doWork to pass progress to onMessage on the main thread.
     */
    public void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        this.handler.sendMessage(msg);
    }

    private void reset() {
        this.running = false;
        this.listener = null;
    }
}
