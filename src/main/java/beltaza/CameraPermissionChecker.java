/*
 * Reports whether the app may use the camera. The check runs only on API 23 and above, and the
 * app's target SDK decides which permission check is used.
 */
package beltaza;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class CameraPermissionChecker {

    /**
     * The result starts as true, so below API 23, or when the package lookup throws, it reports
     * granted. A thrown error also shows a toast asking the user to enable camera permission.
     */
    public static boolean hasCameraPermission(Context ctx) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                PackageInfo pinfo = ctx.getApplicationContext().getPackageManager()
                        .getPackageInfo(ctx.getPackageName(), 0);
                int target = pinfo.applicationInfo.targetSdkVersion;
                if (target >= 23) {
                    // android 6.0以上动态权限申请
                    if (ContextCompat.checkSelfPermission(ctx.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                } else {
                    // Android 6.0以下也要判断是否被禁止的权限
                    if (PermissionChecker.checkSelfPermission(AppContext.get(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                Toast.makeText(AppContext.get(), "如果摄像头无法打开，请开启“摄像头使用权限”哦", Toast.LENGTH_SHORT).show();
            }
        }

        return granted;
    }
}
