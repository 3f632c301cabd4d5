/*
 * Packs a deep link, a version code and an optional stat tag into a Bundle under fixed keys and
 * passes it with the package name to the DownloadManager singleton's launchApp.
 */
package beltaza;

import android.os.Bundle;
import android.text.TextUtils;

public class AppLauncher {

    public static void openApp(String pkgName, String deepLink, String vcode, String fromViewPointId) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("cyy3", "plugin openApp " + pkgName + ", deepLink:" + deepLink);
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_APP_DEEPLINK", deepLink);
        bundle.putString("KEY_LAUNCH_APP_VCODE", vcode);
        // A null or empty fromViewPointId leaves the stat key out of the bundle rather than
        // storing an empty value.
        if (!TextUtils.isEmpty(fromViewPointId)) {
            bundle.putString("KEY_LAUNCH_APP_STAT_INFO", fromViewPointId);
        }
        DownloadManager.getInstance().launchApp(pkgName, bundle);
    }

}
