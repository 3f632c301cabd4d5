/*
 * Answers two location questions: whether any location provider is switched on, and whether the
 * app still holds location permission. The permission check is chosen by device API level and the
 * app's target SDK. Targets of 23 and above use runtime permissions, older targets on newer
 * devices use app-ops denials, and devices below 23 use an app-ops query through
 * PermissionChecker3.
 */
package beltaza;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.widget.Toast;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class LocationPermissionChecker {
    /**
     * App-ops names passed to PermissionChecker3.checkOp on devices below API 23.
     */
    private final static String OP_COARSE_LOCATION = "android:coarse_location";
    private final static String OP_FINE_LOCATION = "android:fine_location";

    /**
     * Returns true when either GPS or the network provider is enabled. A missing LocationManager
     * or any exception reports false.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean retVal = false;

        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            retVal = isGpsEnabled || isNetwork;
        } catch (Exception ignored) {}

        return retVal;
    }

    /**
     * The result starts as true, so a failed package lookup leaves it granted while a toast asks
     * the user to enable location.
     */
    public static boolean hasLocationPermission(Context ctx) {
        boolean granted = true;

        if (Build.VERSION.SDK_INT >= 23) {
            try {
                PackageInfo pinfo = ctx.getApplicationContext().getPackageManager()
                        .getPackageInfo(ctx.getPackageName(), 0);
                int target = pinfo.applicationInfo.targetSdkVersion;
                if (target >= 23) { // android 6.0以上动态权限申请
                    boolean noCoarse = ContextCompat.checkSelfPermission(ctx.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED;
                    boolean noFine = ContextCompat.checkSelfPermission(ctx.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED;
                    // Both coarse and fine must be granted; losing either one counts as no
                    // permission.
                    if (noCoarse || noFine) {
                        granted = false;
                    }
                } else {
                    // -2: denied through app ops
                    boolean noCoarse = PermissionChecker.checkSelfPermission(ctx.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == -2;
                    boolean noFine = PermissionChecker.checkSelfPermission(ctx.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == -2;
                    if (noCoarse || noFine) { // Android 6.0以下也要判断是否被禁止的权限
                        granted = false;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                Toast.makeText(AppContext.get(), "似乎无法打“开定位权限”，开启Wifi网络需要该权限哦", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only MODE_IGNORED counts as denied, so any other mode returned by
            // PermissionChecker3.checkOp leaves granted true.
            int locState = PermissionChecker3.checkOp(ctx, 0, OP_COARSE_LOCATION);
            int gpsState = PermissionChecker3.checkOp(ctx, 1, OP_FINE_LOCATION);
            if (AppOpsManager.MODE_IGNORED == locState || AppOpsManager.MODE_IGNORED == gpsState) {
                granted = false;
            }
        }


        return granted;
    }

}
