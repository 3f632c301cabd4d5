package beltaza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.utils.AndroidUtilsCompat;

import java.io.File;

/**
 * Installed packages, the system installer and app launches.
 */
public class PackageUtil {

    /**
     * Null when the package isn't installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Installed with at least this version code; an empty or unreadable code asks only whether it
     * is installed.
     */
    public static boolean isInstalled(Context context, String packageName, String versionCode) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        if (info == null) {
            return false;
        }
        try {
            return info.versionCode >= Integer.parseInt(versionCode.trim());
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Opens the system installer on the file; the user (or the accessibility service) confirms
     * there.
     */
    public static void installApk(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(AndroidUtilsCompat.getUriForFile(context, new File(filePath), intent),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The install-all action hands each checked app's file path here: the installer opens on it.
     */
    public static void showToast(Context context, String filePath) {
        installApk(context, filePath);
    }
}
