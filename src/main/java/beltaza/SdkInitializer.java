package beltaza;

import android.app.Application;

/**
 * Started from the application's onCreate, after the holders are set: gives the app's
 * initialization (AppLifecycle.ensureInit, run by the first screen) its context.
 */
public class SdkInitializer {

    /**
     * standalone: there is no host, the app runs on its own.
     */
    public static void init(Application application, boolean standalone, SdkConfig config, Object listener, Object extras) {
        AppLifecycle.getInstance().setContext(application);
    }
}
