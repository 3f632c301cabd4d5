/*
 * Simulates progress on a WorkerThread. startTimer sets an expected total time and a step count
 * and starts the worker. doWork then advances progress once every total/step milliseconds and
 * posts each value as a message, which onMessage passes to listener.onProgress. complete() ends
 * the first loop and lets a second loop run through the remaining steps at a pace computed from
 * the span it is given.
 */
package beltaza;

public class ProgressTracker implements WorkerCallback {
    private long totalTime = 0;// 总耗时
    private long stepCount = 0;// 总步进数
    private ProgressListener listener = null;
    private WorkerThread worker = null;
    private boolean started = false;
    private boolean finished = false;
    private long delay = 0; // 完成状态后的持续延迟时间
    private long increment = 1;// 每条记录增量
    private int messageCode = 2;

    public interface ProgressListener {
        void onReady();

        void onStarted(long total);

        void onProgress(long current);
    }

    @Override
    public void onFinished() {
        // Reports the configured step count through onStarted.
        this.listener.onStarted(stepCount);
    }

    @Override
    public void doWork() {
        // Integer division; for example, total 3000 ms with 100 steps gives a 30 ms tick.
        // startTimer rejects step counts of zero or less.
        long delaySpan = (totalTime / stepCount);
        long progress = 0;
        while (!finished) {
            try {
                Thread.sleep(delaySpan);
            } catch (Exception e) {
            }
            // Progress stops one increment short of stepCount and then waits in 10-second sleeps
            // until finished is set.
            if ((progress + increment) < stepCount) {
                progress += increment;
                this.worker.sendMessage(messageCode, progress);
            } else {
                // 假死状态
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                }
            }
        }// 假定完了

        // 开始倒计时
        while (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (Exception e) {
            }
            if ((progress + increment) >= stepCount) {
                break;
            }
            progress += increment;
            this.worker.sendMessage(messageCode, progress);
        }
    }

    @Override
    public void onMessage(int code, Object message) {
        long progress = (Long) message;
        this.listener.onProgress(progress);
    }

    /**
     * [设置监听器] <BR>
     */
    public void setListener(ProgressListener mListener) {
        listener = mListener;
    }
    /**
     * Returns false without a listener, when started is set, or for step counts of zero or less;
     * otherwise it resets delay and finished before starting the worker.
     */
    public boolean startTimer(long total, long step) {
        if (listener == null || started || step <= 0)
            return false;
        // 初始化
        delay = 0;
        this.totalTime = total;
        this.stepCount = step;
        finished = false;
        // 启动线程
        worker = new WorkerThread();
        worker.start(this);
        listener.onReady();
        return true;
    }

    /**
     * [计量完成] <BR>
     */
    public void complete(long span) {
        // For example, span 1000 with 100 steps gives a delay of 10, which is raised to 50; the
        // increment becomes 100 / (1000 / 50) = 5, so the remaining steps finish in about 20
        // ticks.
        if (span > 0 && stepCount > 0) {
            delay = span / stepCount;
            if (delay <= 50) {
                delay = 50;
                increment = stepCount / Math.max(1, span / delay);
            }
        }
        // Set after delay is computed so that the worker's second loop sees the new pace.
        finished = true;
        if (worker != null)
            worker.stop();
    }
}
