/*
 * An abstract RelativeLayout that ties a drawable in one child ImageView to the layout's own
 * visibility. Becoming VISIBLE loads the drawable and starts it if it is an AnimationDrawable, and
 * any other visibility stops it and drops it. Subclasses supply three resource ids: the image
 * view, the animated drawable, and a static drawable for API level 10 and below. onFinishInflate
 * must find the ImageView before visibility changes have any effect. When delayStart is true,
 * loading waits 500 ms on a Handler whose pending posts are cleared on every stop.
 */
package com.qihoo.modulation.fragment.base.loading;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.utils.AndroidUtilsCompat;

import beltaza.DrawableFieldUtils;

/** 
 * @ClassName: AnimationLayout 
 * @Description: 基本的加载动画layout 
 *
 */ 
@SuppressWarnings("deprecation")
public abstract class AnimationLayout extends RelativeLayout {
    /**
     * Set only when the view with getAnimationViewId() exists and is an ImageView; while it is
     * null, starting and clearing the image do nothing.
     */
    private ImageView animationView;

    /**
     * Null until the first start and reset to null on every stop, so each new VISIBLE transition
     * loads the drawable again.
     */
    private Drawable animationDrawable;

    /**
     * When true, loading and starting are posted 500 ms later instead of running at once; none of
     * the subclasses shown here set it.
     */
    protected boolean delayStart;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed this layout.
     */
    private final Handler handler = new Handler();

    public AnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the animation view id.
     * @return The animation view id.
     */
    protected abstract int getAnimationViewId();

    /**
     * Returns the animation id.
     */
    protected abstract int getAnimationId();

    /**
     * Returns the static drawable id used on API level 10 and below.
     */
    protected abstract int getStaticDrawableId();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation, when the children declared in XML exist.
        View child = findViewById(getAnimationViewId());
        if ((null != child) && (child instanceof ImageView)) {
            animationView = (ImageView) child;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both count as hidden and stop the animation.
        if (visibility == View.VISIBLE) {
            startAnimation();
        }
        else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        if (null != animationView) {
            // 在Visibility为VISIBLE状态下，首次start animation
            if (null == animationDrawable  && null == animationDrawable && !delayStart) {
                // Loads only when nothing is held, so a drawable kept from an earlier start is
                // reused.
                animationDrawable = getAdapterDrawable();
            }
            if (!delayStart) {
                if (null != animationDrawable) {
                    animationView.setImageDrawable(animationDrawable);
                }
                // On API level 10 and below the static drawable is not an AnimationDrawable, so it
                // is only shown and never started.
                if ((null != animationDrawable) && (animationDrawable instanceof AnimationDrawable)) {
                    ((AnimationDrawable) animationDrawable).start();
                }
            }
            else {
                // After 500 ms the drawable is loaded only if none is held and delayStart is still
                // true; a stopAnimation in between removes this post.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((animationDrawable == null) && delayStart) {
                            animationDrawable = getAdapterDrawable();
                            animationView.setImageDrawable(animationDrawable);
                        }
                        if ((null != animationDrawable) && (animationDrawable instanceof AnimationDrawable)) {
                            ((AnimationDrawable) animationDrawable).start();
                        }
                    }
                }, 500);
            }
        }
    }

    private void stopAnimation() {
        if (null != animationView) {
            DrawableFieldUtils.setDrawableField(animationView, null);
        }
        if (null != animationDrawable) {
            if (animationDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) animationDrawable).stop();
            }
            animationDrawable = null;
        }
        if (handler != null) {
            // Removing pending posts keeps a delayed start from showing the drawable again after
            // the layout is hidden.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private Drawable getAdapterDrawable() {
        // API level 10 and below gets the single static drawable, and later levels load the
        // animation id through the compat helper.
        if (Build.VERSION.SDK_INT <= 10) {
            return getContext().getResources().getDrawable(getStaticDrawableId());
        }
        else {
            return AndroidUtilsCompat.getDrawable(getContext().getResources(),
                    getAnimationId());
        }
    }
}
