/*
 * Pull-to-refresh header that paints a colored bar over the tip area, draws centered white text on
 * it, and animates the text size on start. onLayout reads the tip height from the owning
 * PullRefreshLayout to set the drawing bounds, and onDraw paints within those bounds, so a layout
 * pass must come first. start() builds a new 200 ms animator that grows the text from 60% of the
 * base size to full size through the size property. Percent and offset-top callbacks are ignored,
 * and offsetBy moves the view vertically.
 */
package beltaza;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.qihoo.modulation.view.support.pullrefreshlayout.PullRefreshLayout;
import com.qihoo.modulation.view.support.pullrefreshlayout.RefreshLayout;

public class RefreshLoadingView extends RefreshLayout {
    /**
     * size is the current text size; baseSize is the last value passed to setSize and is the
     * animation's target.
     */
    private int size;
    private String text = "";
    private Paint paint = new Paint();
    private RectF bounds;
    private int barHeight;
    private int baseSize;
    private int color;

    public RefreshLoadingView(Context context, PullRefreshLayout layout) {
        super(context, null);
        pullLayout = layout;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setPercent(float percent) {

    }

    private int spinnerOffset;
    private int tipOffset;

    @Override
    public void offsetBy(int offset) {
        offsetTopAndBottom(offset);
    }

    @Override
    public void setOffsetTop(int top, boolean requireUpdate) {

    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    private boolean running;
    private Animator animator;
    @Override
    public void start() {
        running = true;
        animator = createAnimator();
        animator.start();
    }

    @Override
    public void stop() {
        running = false;
        // end() jumps the animation to its final value, so the text is left at full size.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bounds span the full laid-out width but only tipOffset pixels of height measured
        // from the top.
        Rect clipBounds = new Rect(l, t, r, b);
        spinnerOffset = getRefreshLayout().getFinalSpinnerOffset();
        tipOffset = getRefreshLayout().getFinalTipOffset();
        clipBounds.bottom = clipBounds.top + tipOffset;
        bounds = new RectF(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);
        // The bar, three barHeight units tall, fills the bounds behind the text.
        barHeight = tipOffset / 3;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The bar uses the configured color, and the paint is then switched to opaque white for
        // the text.
        paint.setColor(color);
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + barHeight * 3, paint);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFFFFFFFF);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // The baseline centers the text vertically: the middle of the bounds minus the middle of
        // the font's extents. For example, bounds 0..100 with top -30 and bottom 8 give (100 - 8 +
        // 30) / 2 = 61.
        float baseline = (bounds.bottom + bounds.top - fmi.bottom - fmi.top) / 2;
        canvas.drawText(text, bounds.centerX(), baseline, paint);
    }

    public void setSize(int size) {
        this.size = size;
        this.baseSize = size;
        // invalidate() makes each size change, including every animation frame, trigger a redraw.
        invalidate();
    }

    protected float getSize() {
        return size;
    }

    private Animator createAnimator() {
        AnimatorSet set = new AnimatorSet();
        // ofInt drives the size property through setSize, so each frame also rewrites baseSize and
        // invalidates; for example, baseSize 40 animates from 24 to 40.
        final ObjectAnimator scaleDownAnimator = ObjectAnimator.ofInt(this, "size", (int) (baseSize * 0.6f), baseSize);
        scaleDownAnimator.setDuration(200);
        scaleDownAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(scaleDownAnimator);
        return set;
    }
}
