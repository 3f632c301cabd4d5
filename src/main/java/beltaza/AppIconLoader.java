package beltaza;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows app icons: of an installed package, of an APK file, or an icon sent along with an app
 * list (a Base64 PNG, see AppInfoReader). When none can be had, the view keeps what it shows.
 */
public class AppIconLoader {

    public static void loadByPackage(ImageView view, String packageName) {
        if (view == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            view.setImageDrawable(view.getContext().getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: keep the placeholder
        }
    }

    /** icon is an APK path, an installed package name, or a Base64 PNG. */
    public static void loadIcon(ImageView view, String icon) {
        if (view == null || TextUtils.isEmpty(icon)) {
            return;
        }
        Context context = view.getContext();
        PackageManager pm = context.getPackageManager();
        if (new File(icon).isFile()) {
            PackageInfo info = pm.getPackageArchiveInfo(icon, 0);
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo app = info.applicationInfo;
                app.sourceDir = icon;
                app.publicSourceDir = icon;
                view.setImageDrawable(app.loadIcon(pm));
            }
            return;
        }
        try {
            view.setImageDrawable(pm.getApplicationIcon(icon));
            return;
        } catch (PackageManager.NameNotFoundException e) {
            // not a package name: try the icon data
        }
        try {
            byte[] png = Base64.decode(icon, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        } catch (IllegalArgumentException e) {
            // neither: keep the placeholder
        }
    }
}
