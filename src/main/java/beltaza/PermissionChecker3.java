/*
 * Asks the app-ops service, through reflection, for the mode of an operation. From KitKat on, it
 * calls the service's checkOp(int, int, String) with the calling uid and this app's package. If
 * that call fails, Android M and later fall back to StorageHelper.checkOp with the app's own uid.
 * Any other case returns -1.
 */
package beltaza;

import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public class PermissionChecker3 {
    public static int checkOp(Context context, int op, String permission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object object =  context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> clazz = object.getClass();
            try {
                // getDeclaredMethod finds only methods declared on the runtime class itself, not
                // inherited ones.
                Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid is the uid of the current IPC caller, or this process's uid
                // outside a binder call; the fallback below uses the application's uid instead.
                return (Integer) method.invoke(object, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return StorageHelper.checkOp(context, permission, context.getApplicationInfo().uid, context.getPackageName());
            }
        }
        // Reached below KitKat, or from KitKat up to Lollipop when reflection fails.
        return -1;
    }
}
