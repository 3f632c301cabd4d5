package com.qihoo360.transfer.sdk.module.ui.engine;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A task queue that hands out the newest task first.
 */
public class LifoBlockingDeque extends LinkedBlockingDeque<Runnable> {

    @Override
    public boolean offer(Runnable runnable) {
        return offerFirst(runnable);
    }

    @Override
    public boolean add(Runnable runnable) {
        addFirst(runnable);
        return true;
    }

    @Override
    public void put(Runnable runnable) throws InterruptedException {
        putFirst(runnable);
    }
}
