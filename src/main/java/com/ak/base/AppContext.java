package com.ak.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's application context, set by FirmSDKManager.init, and the threads its tasks run on.
 */
public final class AppContext {
    private static Context context;
    private static Handler handler;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Runs the task on the SDK's one background thread, in posting order.
     */
    public static synchronized void post(Task task) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("firm_sdk");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(task);
    }

    /**
     * Runs the task on a new thread named after its key.
     */
    public static void startNamedThread(Task task) {
        new Thread(task, task.getKey()).start();
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static boolean isSdkAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }
}
