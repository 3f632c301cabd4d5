/*
 * Binds AnimationLayout to the loading-error image view, its animated drawable, and a static
 * drawable used on old API levels.
 */
package com.qihoo.modulation.fragment.base.loading;

import android.content.Context;
import android.util.AttributeSet;

import beltaza.ResourceIds;

public class LoadingErrorLayout extends AnimationLayout {

    public LoadingErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getAnimationViewId() {
        return ResourceIds.IdRes.loading_error_img;
    }

    @Override
    protected int getAnimationId() {
        return ResourceIds.DrawableRes.loading_error;
    }
    @Override
    protected int getStaticDrawableId() {
        return ResourceIds.DrawableRes.loading_error_1;
    }
}
