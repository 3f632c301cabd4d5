/*
 * Provides thread helpers built on the main Looper: identifying the main thread by thread id,
 * running a task there, and fetching a value computed there from another thread.
 * getValueOnUiThread posts the provider through runOnUiThread. It then blocks the caller on a
 * one-count latch until the value is set or the timeout passes.
 */
package beltaza;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ThreadUtils {
    public interface ValueProvider<ReturnType> {
        ReturnType get();
    }

    public static void runOnUiThread(Runnable runnable) {
        // Compares loopers, so a call already on the main thread runs inline rather than being
        // queued behind pending messages.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static long currentThreadId() {
        return Thread.currentThread().getId();
    }

    public static long mainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }

    public static <ReturnType> ReturnType getValueOnUiThread(final ValueProvider<ReturnType> provider) {
        return getValueOnUiThread(provider, 3000);
    }

    public static <ReturnType> ReturnType getValueOnUiThread(final ValueProvider<ReturnType> provider, final long timeoutMilliseconds) {
        // On the main thread the provider runs directly, because waiting there would block the
        // very thread that must run it and the latch would only time out.
        if (isMainThread()) {
            return provider.get();
        }
        final AtomicReference<ReturnType> result = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(provider.get());
                } finally {
                    // countDown in finally releases the waiter even if the provider throws; that
                    // exception itself surfaces on the main thread.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await(timeoutMilliseconds, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            DebugLog.logError("ThreadUtils", "getValueAtUIThread", e);
        }
        // After a timeout or interrupt, returns whatever was set so far: null if the provider
        // hasn't finished, though it may still run later.
        return result.get();
    }

    public static boolean isMainThread() {
        return currentThreadId() == mainThreadId();
    }
}
