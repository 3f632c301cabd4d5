/*
 * Abstract FrameLayout base for the refresh indicator that PullRefreshLayout places in its
 * wrapper. Subclasses implement Animatable start and stop, plus the hooks the container calls as
 * the content moves: pull progress, each relative shift, the absolute top and a color.
 */
package com.qihoo.modulation.view.support.pullrefreshlayout;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class RefreshLayout extends FrameLayout implements Animatable {
    protected Context context;
    protected PullRefreshLayout pullLayout;

    public RefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initContext(context);
    }

    public RefreshLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        // Lets this FrameLayout subclass draw through onDraw.
        setWillNotDraw(false);
    }

    public PullRefreshLayout getRefreshLayout(){
        return this.pullLayout;
    }

    /**
     * Receives 0 to 1: pull progress while dragging, 1 when a refresh starts, then fading to 0 on
     * reset.
     */
    public abstract void setPercent(float percent);

    /**
     * isFinal is false for each frame of a drag or animation, and true on release.
     */
    public abstract void setOffsetTop(int offsetTop, boolean isFinal);

    public abstract void offsetBy(int value);

    public abstract void setColor(int color);

}
