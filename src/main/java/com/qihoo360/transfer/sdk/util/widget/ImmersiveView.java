package com.qihoo360.transfer.sdk.util.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

/**
 * Stands in the layout where the status bar is. With immersion on, activities draw under a
 * translucent status bar and this view takes the bar's height, so its colour shows there;
 * with immersion off it takes no room.
 */
public class ImmersiveView extends View {

    private static boolean immerseEnable = true;

    public ImmersiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setImmerseEnable(boolean enable) {
        immerseEnable = enable;
    }

    public static void setImmerseOn(Activity activity) {
        if (immerseEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setImmersiveColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setColor(View view, int color) {
        setImmersiveColor(view, color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (immerseEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
