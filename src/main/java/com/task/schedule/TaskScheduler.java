/*
 * Singleton that runs ScheduledTask objects on a four-thread scheduled executor and keeps each
 * task's ScheduledFuture in futures, keyed by the task UUID, so a task can be cancelled later.
 * schedule picks one-shot or fixed-rate running from the repeat count; cancel interrupts the
 * future and drops its entry, and ScheduledTask.run calls cancel to end itself. Scheduling errors
 * are logged, not thrown.
 */
package com.task.schedule;

import com.ak.base.LogUtil;
import com.ak.util.CloseUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务调度器
 */

public final class TaskScheduler {
    private static TaskScheduler instance;

    /**
     * shutdown resets instance to null, so the next call here builds a fresh scheduler.
     */
    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * 定时任务执行器
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * schedule tasks
     */
    private ConcurrentHashMap futures;

    private TaskScheduler() {
        try {
            executor = new ScheduledThreadPoolExecutor(4);
        } catch (Throwable t) {
            LogUtil.Logger2.log(t);
        }
        futures = new ConcurrentHashMap(8);
    }

    /**
     * Cancels every stored future with interruption, empties the map, stops the pool and clears
     * the singleton.
     */
    private void shutdown() {
        Iterator iter = futures.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, ScheduledFuture> entry = (Map.Entry) iter.next();
            entry.getValue().cancel(true);
        }
        CloseUtils.clearMap(futures);
        try {
            getExecutor().shutdown();
        } catch(Throwable ignored){}
        instance = null;
    }

    public final void schedule(final ScheduledTask task) {
        ScheduledFuture future = null;
        try {
            // scheduleAtFixedRate throws for a period of zero or below; the catch logs it and the
            // task is never scheduled. Scheduling the same task again replaces its stored future.
            future = (task.getRepeatCount() == 1)
                    ? getExecutor().schedule(task, task.getInitialDelay(), TimeUnit.MILLISECONDS)
                    : getExecutor().scheduleAtFixedRate(task, task.getInitialDelay(), task.getPeriod(), TimeUnit.MILLISECONDS);

            futures.put(task.getTaskId(), future);
        } catch (Throwable t) {
            LogUtil.Logger2.log(t);
        }
    }

    private ScheduledThreadPoolExecutor getExecutor() {
        // Recreates the pool when the constructor could not create it.
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(4);
        }
        return executor;
    }

    public final void cancel(final ScheduledTask scheduledTask) {
        // A null task or one with no stored future is ignored, so a second cancel does nothing;
        // cancel(true) interrupts a run already in progress.
        if (scheduledTask != null && futures.containsKey(scheduledTask.getTaskId())) {
            ScheduledFuture future = (ScheduledFuture) futures.get(scheduledTask.getTaskId());
            future.cancel(true);
            futures.remove(scheduledTask.getTaskId());
        }
    }
}
