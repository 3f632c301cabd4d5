package com.qihoo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.File;

import beltaza.FileProviderHelper;
import beltaza.ProcessCleaner;

/**
 * Calls whose form depends on the API level.
 */
public class AndroidUtilsCompat {

    /**
     * From N on a file:// uri can't leave the app, so the file goes through the app's FileProvider
     * ("<package>.fileprovider") and the intent is allowed to read and write it; before N the
     * plain file uri is returned.
     */
    public static Uri getUriForFile(Context context, File file, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (intent != null) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            return FileProviderHelper.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static Drawable getDrawable(Resources res, int id) {
        return res.getDrawable(id, null);
    }

    /**
     * A bar of the given colour that a ProgressBar shows up to its level.
     */
    public static Drawable createProgressDrawable(Resources res, int color) {
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(color);
        bar.setCornerRadius(2 * res.getDisplayMetrics().density);
        return new ClipDrawable(bar, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    public static Intent getLaunchIntent(Context context, String pkg) {
        return context.getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /**
     * Before the app restarts itself: its other processes are ended, so they start afresh too.
     */
    public static void prepareRestart() {
        ProcessCleaner.clean();
    }
}
