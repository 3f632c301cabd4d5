/*
 * Plain LinearLayout container for menu items that records its measured height in a public field
 * after each layout pass.
 */
package com.qihoo360.transfer.sdk.util.widget.commonwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MenuWindowView extends LinearLayout {

    /**
     * Zero until the first layout pass completes.
     */
    public int measuredHeight;

    public MenuWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuWindowView(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MenuWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor forces vertical orientation; the other two keep what the XML
        // attributes or LinearLayout's default give.
        setOrientation(VERTICAL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        measuredHeight = getMeasuredHeight();
    }

}
