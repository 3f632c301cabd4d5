package com.ak.base;

/**
 * A unit of work for AppContext.post or startNamedThread. The key names the thread it runs on.
 */
public abstract class Task implements Runnable {
    private final String key;

    protected Task(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    @Override
    public final void run() {
        execute();
    }

    protected abstract void execute();
}
