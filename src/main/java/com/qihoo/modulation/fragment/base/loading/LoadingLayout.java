/*
 * Supplies AnimationLayout with the loading image view, the loading animation, and one static
 * drawable for API level 10 and below.
 */
package com.qihoo.modulation.fragment.base.loading;

import android.content.Context;
import android.util.AttributeSet;

import beltaza.ResourceIds;

public class LoadingLayout extends AnimationLayout {

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getAnimationViewId() {
        return ResourceIds.IdRes.loading;
    }

    @Override
    protected int getAnimationId() {
        return ResourceIds.DrawableRes.loading;
    }

    @Override
    protected int getStaticDrawableId() {
        return ResourceIds.DrawableRes.loading_6;
    }
}
