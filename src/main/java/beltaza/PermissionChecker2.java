package beltaza;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether a permission is granted: the runtime permission, and for op 0 or more also the app op
 * of that number (see PermissionChecker3), unless the phone says the op is ignored or refused.
 */
public class PermissionChecker2 {

    public static boolean checkPermission(Context context, int op, String permission) {
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (op < 0) {
            return true;
        }
        int mode = PermissionChecker3.checkOp(context, op, permission);
        return mode != AppOpsManager.MODE_IGNORED && mode != AppOpsManager.MODE_ERRORED;
    }
}
