package com.ak.device;

import android.util.DisplayMetrics;

import com.ak.base.AppContext;

/**
 * Screen size in pixels, density, and orientation (1 portrait, 2 landscape).
 */
public final class ScreenInfo {

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDip() {
        return metrics().density;
    }

    public static int getSo() {
        return AppContext.getAppContext().getResources().getConfiguration().orientation;
    }

    private static DisplayMetrics metrics() {
        return AppContext.getAppContext().getResources().getDisplayMetrics();
    }
}
