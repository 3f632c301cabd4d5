/*
 * Lazy process-wide factory that maps an interface class to an implementation. The erase-tips
 * settings and the pending-install manager are created once and shared. Worker threads and
 * pending-install items are new on each call, and any other class yields null. Only the context
 * from the first getInstance call is kept; later ones are ignored.
 */
package beltaza;

import android.content.Context;

public class ComponentFactory {

    private static ComponentFactory instance = null;
    private Context context = null;
    private EraseTipsSettingsApi eraseTipsSettings = null;
    private NeedInstallManagerApi needInstallManager = null;

    private ComponentFactory(Context context) {
        this.context = context;
    }

    public static ComponentFactory getInstance(Context context) {
        if(instance == null) {
            instance = new ComponentFactory(context);
        }
        return instance;
    }

    public Marker4 get(Class c) {
        Marker4 obj = null;
        if(c == Startable.class) {
            obj = new WorkerThread();
        } else if(c == EraseTipsSettingsApi.class) {
            if(eraseTipsSettings == null) {
                eraseTipsSettings = new EraseTipsSettings(context);
            }
            obj = eraseTipsSettings;
        } else if(c == NeedInstallManagerApi.class) {
            if(needInstallManager == null) {
                needInstallManager = new NeedInstallManager(context);
            }
            obj = needInstallManager;
        } else if(c == NeedInstallItemApi.class) {
            obj = new NeedInstallItem(context);
        }
        return obj;

    }


}
