package beltaza;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a screen's lifecycle steps on to the callbacks registered here, as the Application does
 * for the activities it starts itself.
 */
public class ActivityLifecycleDispatcher {

    private final List<Application.ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    private ActivityLifecycleDispatcher() {
    }

    public static ActivityLifecycleDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final ActivityLifecycleDispatcher instance = new ActivityLifecycleDispatcher();
    }

    public void register(Application.ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public void unregister(Application.ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void onStart(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityStarted(activity);
        }
    }

    public void onResume(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityResumed(activity);
        }
    }

    public void onPause(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityPaused(activity);
        }
    }

    public void onStop(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityStopped(activity);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivitySaveInstanceState(activity, outState);
        }
    }

    public void onDestroy(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityDestroyed(activity);
        }
    }
}
