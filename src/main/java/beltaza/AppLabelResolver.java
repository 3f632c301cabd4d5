/*
 * Reads an application's display label straight from its APK by building a private AssetManager
 * and Resources through reflection. One process-wide instance looks up the AssetManager
 * no-argument constructor, the Resources(AssetManager, DisplayMetrics, Configuration) constructor
 * and addAssetPath once; getAppLabel runs that lookup itself if init has not. Each request creates
 * a fresh AssetManager pointed at the APK, wraps it in Resources, reads the label and closes the
 * manager, and each failure along the way yields null.
 */
package beltaza;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Process;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过APK的路径获得APK的Label
 */
public class AppLabelResolver {
    /**
     * These reflective handles stay null when their lookup fails; every later use checks for null
     * and falls back to a null or zero result.
     */
    Constructor assetManagerConstructor = null;
    Constructor resourcesConstructor = null;
    Method addAssetPathMethod = null;
    /**
     * Set before the lookups run, so a failed lookup is not retried on later calls.
     */
    private boolean initialized = false;
    private static AppLabelResolver instance = new AppLabelResolver();

    public static AppLabelResolver getInstance() {
        return instance;
    }

    public void init(Context context) {

        // A null context leaves the resolver uninitialised, so the next getAppLabel call tries
        // again with AppContext.get().
        if (null != context && !initialized) {
            initialized = true;
            initAssetManagerConstructor();
            initResourcesConstructor(context);
            initAddAssetPathMethod();
        }
    }

    /**
     * 通过APK的路径获取APK 的Label
     */
    public String getAppLabel(PackageInfo packageInfo) {
        if (!initialized) {
            init(AppContext.get());
        }
        String result = null;
        // 如果获取不到labelRes就不需要后续动作了..
        if (packageInfo == null || packageInfo.applicationInfo.labelRes == 0) {
            return result;
        }
        AssetManager assetMgr = (AssetManager) newAssetManager();
        if (assetMgr == null) {
            return result;
        }
        // The package's own APK is read through sourceDir; for any other uid publicSourceDir is
        // used.
        String sourceDir = packageInfo.applicationInfo.uid == Process.myUid() ? packageInfo.applicationInfo.sourceDir : packageInfo.applicationInfo.publicSourceDir;
        // addAssetPath returns 0 when the path could not be added, and the helper also returns 0
        // when the method is missing or the call throws.
        if (addAssetPath(assetMgr, sourceDir) == 0) {
            return result;
        }
        result = getLabelText(AppContext.get(), assetMgr, packageInfo.applicationInfo.labelRes);
        // The manager was made only for this lookup, so it is closed once the text is read.
        assetMgr.close();
        return result;
    }

    private void initAssetManagerConstructor() {
        if (null == assetManagerConstructor) {
            try {
                // Passing null parameter types selects the public no-argument constructor.
                assetManagerConstructor = Class.forName("android.content.res.AssetManager").getConstructor((Class[]) null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private void initResourcesConstructor(Context context) {
        if (null == resourcesConstructor && null != context) {
            try {
                Resources resources = context.getResources();
                // Parameter types come from the runtime classes of the context's own
                // DisplayMetrics and Configuration, matching the objects getLabelText later passes
                // in.
                resourcesConstructor = Resources.class.getConstructor(new Class[] {
                        Class.forName("android.content.res.AssetManager"), resources.getDisplayMetrics().getClass(), resources.getConfiguration().getClass()
                });
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void initAddAssetPathMethod() {
        if (null == addAssetPathMethod) {
            Class[] argsType = new Class[1];
            argsType[0] = String.class;
            try {
                // getDeclaredMethod plus setAccessible(true) lets invoke succeed even when the
                // method is not public.
                addAssetPathMethod = Class.forName("android.content.res.AssetManager").getDeclaredMethod("addAssetPath", argsType);
                addAssetPathMethod.setAccessible(true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private Object newAssetManager() {
        Object assetManager = null;
        if (null != assetManagerConstructor) {
            try {
                assetManager = assetManagerConstructor.newInstance((Object[]) null);
            } catch (InstantiationException e) {
                e.printStackTrace();
                assetManager = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                assetManager = null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                assetManager = null;
            }
        }
        return assetManager;
    }

    private int addAssetPath(AssetManager am, String apkPath) {
        int res = 0;
        if (null != addAssetPathMethod) {
            try {
                // The boxed Integer result is unboxed; any reflective failure leaves res at 0,
                // which the caller reads as failure.
                res = (Integer) addAssetPathMethod.invoke(am, apkPath);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                res = 0;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                res = 0;
            }
        }
        return res;
    }

    private String getLabelText(Context context, AssetManager assetMgr, int labelRes) {
        String label = null;
        if (null != resourcesConstructor) {
            Resources resource = context.getResources();
            try {
                // The new Resources reads from the APK-backed AssetManager but uses the running
                // app's display metrics and configuration, so the label resolves for the current
                // locale and screen.
                Object instance = resourcesConstructor.newInstance(new Object[] {
                        assetMgr, resource.getDisplayMetrics(), resource.getConfiguration()
                });
                label = ((Resources) instance).getText(labelRes).toString();
            } catch (InstantiationException e) {
                e.printStackTrace();
                label = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                label = null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                label = null;
            } catch (Exception e) {
                e.printStackTrace();
                label = null;
            }
        }
        return label;
    }
}
