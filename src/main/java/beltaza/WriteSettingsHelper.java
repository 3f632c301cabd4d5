/*
 * Checks for and requests permission to modify system settings. canWriteSettings asks the system
 * only on API 23 and above. openWriteSettings opens the system settings page for this package.
 */
package beltaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class WriteSettingsHelper {

    public static boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Android 6.0 开始的动态权限，这里进行版本判断
            return Settings.System.canWrite(AppContext.get());
        } else {
            // Before API 23 the permission is granted at install, so true is returned without a
            // check.
            return true;
        }
    }

    public static void openWriteSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            Uri packageUri = Uri.parse("package:" + AppContext.get().getPackageName());
            intent.setData(packageUri);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
            // without it startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
