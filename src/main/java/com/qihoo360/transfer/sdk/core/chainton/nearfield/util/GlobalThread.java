/*
 * Lazily creates one shared cached thread pool. getExecutor is synchronized, so concurrent first
 * calls still create only one pool, and later calls return that same instance.
 */
package com.qihoo360.transfer.sdk.core.chainton.nearfield.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有线程池的封装
 * */
public class GlobalThread {

    private static ExecutorService executor = null;
    private static ExecutorService backupExecutor = null;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }

        return executor;
    }
}
