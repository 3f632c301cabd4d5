/*
 * Singleton that guards app start-up: ensureInit runs AppInitializer.init2 at most once per
 * setContext, always on the main thread. A background caller blocks until the main thread has
 * finished. setContext must be called first, because it supplies the context and creates the
 * initialized flag. Calling it again resets that flag, so init can run again.
 */
package beltaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 生命周期类，用于统一管理APP初始化，初始化只在主线程执行一次。
 */
public class AppLifecycle {

    /**
     * Lazy holder: INSTANCE is created when getInstance first touches this class.
     */
    static class Holder {
        public static AppLifecycle INSTANCE = new AppLifecycle();
    }

    private Context context;
    private AtomicBoolean initialized;

    public static AppLifecycle getInstance() {
        return Holder.INSTANCE;
    }

    private AppLifecycle() {}

    public synchronized void setContext(Context context) {
        this.context = context;
        initialized = new AtomicBoolean(false);
    }

    public synchronized boolean isInitialized() {
        return initialized.get();
    }

    public void ensureInit() {
        // Compares thread ids to detect the main thread. A background caller posts the work and
        // waits instead of running init2 itself.
        if(Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            runOnMainThread();
        } else {
            initOnce();
        }
    }

    private void doInit() {

        AppInitializer.init2(context);
    }

    private void runOnMainThread() {
        // The latch blocks the calling thread until the posted initOnce has finished on the main
        // thread.
        final CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                initOnce();
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            runOnMainThread();
        }
    }

    private void initOnce() {
        if(!initialized.get()) {
            doInit();
            initialized.set(true);
        }
    }

}
