/*
 * Stand-in for the OEM ROM's progress widget: a plain indeterminate ProgressBar that start()
 * shows spinning.
 */
package com.qiku.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class QkProgressView extends ProgressBar {

    public QkProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void start() {
        setVisibility(View.VISIBLE);
    }
}
