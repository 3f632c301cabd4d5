package com.qihoo.modulation.download.view.ripple;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout that answers a touch with a ripple: a translucent circle that grows from the touch
 * point over the view. In a list adapter (setRippleInAdapter(true)) the click waits until the
 * ripple has run, so the row does not change under it.
 */
public class RippleView extends FrameLayout {
    private static final int DURATION = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x;
    private float y;
    private float radius;
    private boolean rippleInAdapter;
    private ValueAnimator animator;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0x22000000);
        setWillNotDraw(false);
    }

    public void setRippleInAdapter(boolean rippleInAdapter) {
        this.rippleInAdapter = rippleInAdapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            startRipple();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (rippleInAdapter && animator != null && animator.isRunning()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    RippleView.super.performClick();
                }
            }, DURATION);
            return true;
        }
        return super.performClick();
    }

    private void startRipple() {
        float max = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, max);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                if (animation.getAnimatedFraction() >= 1f) {
                    radius = 0;
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
