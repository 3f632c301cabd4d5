package beltaza;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Access to android.os.ServiceManager, which is not public API.
 */
public class ServiceManagerCompat {
    public static class Fetcher {
        /**
         * The system service's binder, or null when it can't be had.
         */
        public static IBinder getService(String name) {
            try {
                Class<?> clazz = Class.forName("android.os.ServiceManager");
                Method method = clazz.getMethod("getService", String.class);
                return (IBinder) method.invoke(null, name);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
