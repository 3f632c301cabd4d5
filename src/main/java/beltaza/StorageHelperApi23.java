package beltaza;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * StorageHelper's work on Android 6 and later: app-op and permission checks through the public
 * API, and the storage volume of a path.
 */
class StorageHelperApi23 {

    /**
     * Root of the storage volume that holds path, or null when it can't be told.
     */
    static String getStoragePath(String path) {
        if (path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return null;
        }
        StorageManager sm = (StorageManager) AppContext.getContext().getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = sm == null ? null : sm.getStorageVolume(new File(path));
        File dir = volume == null ? null : volume.getDirectory();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * The app-op mode of the operation behind permission op (AppOpsManager.MODE_*); MODE_ALLOWED
     * for a permission without an app op.
     */
    static int checkOp(Context context, String op, int uid, String packageName) {
        String opName = AppOpsManager.permissionToOp(op);
        if (opName == null) {
            return AppOpsManager.MODE_ALLOWED;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(opName, uid, packageName);
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    static int checkPermission(Context context, String permission, String packageName) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
