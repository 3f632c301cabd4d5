/*
 * Holds process-wide static references to the app's Context, Application, a separate base context,
 * a class loader and a lazily cached PackageManager. setApplication stores the application and
 * also makes it the context that getContext and get return. isPluginMode compares the base
 * context's class loader with the main context's, so it needs both setBaseContext and setContext
 * to have run first. The resource, string and package-manager helpers all read through getContext.
 */
package beltaza;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.qihoo360.i.PluginFramework;

import java.util.Locale;

public class AppContext {
    private static Context context;
    public static Context appContext;
    public static ClassLoader classLoader;
    private static PackageManager packageManager;

    public static void setContext(Context context) {
        // Writes are synchronized, but getContext and get read the field without the lock.
        synchronized (AppContext.class) {
            AppContext.context = context;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
        // The application becomes the main context, so isStopped turns false after this call.
        setContext(app);
    }

    public static Application getInstance() {
        return application;
    }

    /**
     * Loaded as a plug-in: the host's base context has another class loader than this app.
     */
    public static boolean isPluginMode() {
        return isDifferentClassLoader();
    }

    /**
     * Running inside the store's host, whose install and package services are then used.
     */
    public static boolean isStoreBuild() {
        return PluginFramework.isHostInitialized();
    }

    public static boolean isDomestic() {
        // Checks the default locale's country, ignoring case; "cn" matches too.
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * No context yet: the app has not been started.
     */
    public static boolean isStopped() {
        return context == null;
    }

    public static void setBaseContext(Context appContext) {
        AppContext.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setClassLoader(ClassLoader loader) {
        AppContext.classLoader = loader;
    }

    public static ClassLoader getClassLoader() {
        return classLoader;
    }

    public static boolean isDifferentClassLoader() {
        // Throws NullPointerException if either context has not been set yet.
        return appContext.getClassLoader() != context.getClassLoader();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static synchronized PackageManager getPackageManager() {
        // Cached from whichever context is set on the first call; a later setContext does not
        // replace it.
        if (packageManager == null) {
            packageManager = getContext().getPackageManager();
        }
        return packageManager;
    }
}
