/*
 * Reads and sets the mobile data switch by reflection on the system ConnectivityManager, looking
 * up methods and fields by name at run time. Both methods catch every exception and return false,
 * so a false result covers both a real off or failed state and a lookup or call that could not be
 * made.
 */
package beltaza;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MobileDataController {
    public static boolean isMobileDataEnabled(Context ctx) {
        final ConnectivityManager conman = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("unchecked") final Class cmClass = conman.getClass();
        // Stays false if the method is missing or throws, so callers cannot tell an error from
        // data being off.
        Boolean mDataEnable = false;
        try {
            // getMethod only finds public methods, inherited ones included, on the runtime class
            // of the manager.
            final Method getMobileDataEnabledMethod = cmClass.getMethod("getMobileDataEnabled");
            mDataEnable = (Boolean) getMobileDataEnabledMethod.invoke(conman);
        } catch (Exception e) {
        }
        return mDataEnable;
    }

    public static boolean setMobileDataEnabled(Context ctx, boolean enabled) {
        final ConnectivityManager conman = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Class cmClass = conman.getClass();
        boolean enableMobile = false;
        try {
            final String className = cmClass.getName();
            // Loads the manager's runtime class by name and reads its private mService field to
            // reach the service object behind it.
            final Class cmClazz = Class.forName(className);
            final Field fServiceField = cmClazz.getDeclaredField("mService");
            fServiceField.setAccessible(true);
            final Object iCm = fServiceField.get(conman);
            final Class icmClass = Class.forName(iCm.getClass().getName());
            // getDeclaredMethod finds only a method declared on the service object's own class
            // that takes a primitive boolean; an inherited one throws here and the result stays
            // false.
            final Method setMobileDataEnabledMethod = icmClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iCm, enabled);
            // Reached only when invoke returned without throwing; true means the call was made,
            // not that data is now on.
            enableMobile = true;
        } catch (Exception ex) {
        }
        return enableMobile;
    }
}
