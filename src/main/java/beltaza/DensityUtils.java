/*
 * Converts dp values to pixels using the app's display density, cached after first use.
 */
package beltaza;

import android.util.DisplayMetrics;

/**
 * 类描述：像素工具类
 */
public class DensityUtils {

    public static DisplayMetrics displayMetrics = null;

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(final float dpValue) {
        final float scale = getDisplayMetrics2().density;
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获得屏幕DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics2() {
        if (null == displayMetrics) {
            displayMetrics = AppContext.get().getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }
}
