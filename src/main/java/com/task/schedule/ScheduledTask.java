/*
 * Base for work run by TaskScheduler. Subclasses implement doWork and set initialDelay, period and
 * repeatCount, which schedule reads to pick one-shot or fixed-rate running. run counts executions
 * and has the scheduler cancel the task when its count is used up; taskId keys the task's future.
 */
package com.task.schedule;

import java.util.UUID;

/**
 * 计划任务
 */

public abstract class ScheduledTask implements Runnable {
    protected long initialDelay = 0L;
    protected long period = 0L;
    /**
     * 1 means one run; above 1 means that many runs at fixed rate; 0 or below skips counting, so
     * the task repeats until cancelled.
     */
    protected int repeatCount = 1;
    private int runCount = 0;
    protected UUID taskId = UUID.randomUUID();

    public final long getInitialDelay() {
        return initialDelay;
    }

    public final UUID getTaskId() {
        return taskId;
    }

    public final long getPeriod() {
        return period;
    }

    public final int getRepeatCount() {
        return repeatCount;
    }

    private void setPeriod(long period) {
        this.period = period;
    }

    public final void setInitialDelay(long milliseconds) {
        this.initialDelay = milliseconds;
    }

    private void setRepeatCount(int count) {
        this.repeatCount = count;
    }

    private int getRunCount() {
        return runCount;
    }


    /**
     * With repeatCount 3, runs one to three call doWork and the fourth cancels the task without
     * working. Resetting runCount to 0 lets the same instance be scheduled again.
     */
    @Override
    public void run() {
        // Cancel the task once it has run repeatCount times
        if (repeatCount > 0) {
            runCount++;
            if (runCount > repeatCount) {
                TaskScheduler.getInstance().cancel(this);
                runCount = 0;
                return;
            }
        }
        doWork();
        if (repeatCount == 1) {
            // The one-shot future has already fired, so this mainly drops its entry from the
            // scheduler's map.
            TaskScheduler.getInstance().cancel(this);
        }
    }

    protected abstract void doWork();
}
