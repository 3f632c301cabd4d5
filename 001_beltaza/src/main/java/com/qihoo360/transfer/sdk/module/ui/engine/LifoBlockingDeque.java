package com.qihoo360.transfer.sdk.module.ui.engine;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A work queue that hands out the newest task first.
 */
public class LifoBlockingDeque extends LinkedBlockingDeque<Runnable> {

    @Override
    public boolean offer(Runnable task) {
        return offerFirst(task);
    }
}
