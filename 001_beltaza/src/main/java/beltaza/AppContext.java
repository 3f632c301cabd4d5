package beltaza;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class AppContext {
    /**
     * Separate from appContext below; only this field is written under the class lock.
     */
    private static Context context;
    public static Context appContext;
    public static ClassLoader classLoader;
    private static PackageManager packageManager;

    public static void setContext(Context context) {
        synchronized (AppContext.class) {
            AppContext.context = context;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setAppContext(Context appContext) {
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
        // Throws if either context has not been set yet.
        return appContext.getClassLoader() != context.getClassLoader();
    }

    public static Resources getResources2() {
        return getContext().getResources();
    }

    public static String getString2(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Fetched once from getContext(); a later setContext does not replace the cached manager.
     */
    public static synchronized PackageManager getPackageManager3() {
        if (packageManager == null) {
            packageManager = getContext().getPackageManager();
        }
        return packageManager;
    }
}
