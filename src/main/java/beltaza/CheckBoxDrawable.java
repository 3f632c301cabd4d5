/*
 * Draws an animated check mark as a disk with a tick bitmap, driven by the view's checked state
 * and colored from a stroke ColorStateList. Builder gathers sizes, colors and a duration,
 * optionally from XML attributes, and builds the drawable. onStateChange flips the checked flag
 * and calls start(). start() schedules a runnable that recomputes progress from elapsed time about
 * every 16 ms and invalidates until progress reaches 1. draw() dispatches on drawStyle to one of
 * two painter pairs, which read checked, progress and isRunning() to pick an animation phase and
 * share one Paint, boxRect and bitmapRect. onBoundsChange must run before draw so those rects are
 * laid out.
 */
package beltaza;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

import com.qihoo360.transfer.R;

/**
 * Besides the Drawable callbacks, it implements Animatable: start(), stop() and isRunning() are
 * the public hooks, and the same start() is triggered internally on each checked-state change.
 */
public class CheckBoxDrawable extends Drawable implements Animatable {
    /**
     * Rebuilt with a new inset on every ring-phase frame of the square-style painters; it only
     * holds the geometry of the ring drawn last.
     */
    RectF ringRect;
    /**
     * Extra radius, set to 1dp in the constructor, that drawRoundFilled adds to its outer
     * uncheckColor circle so it sticks out past boxRect.
     */
    private float ringPadding;

    private static final float[] KEYFRAMES = {0f, 0.473f, 0.367f, 0.839f, 1f, 0.207f};

    /**
     * Fluent setters each return this, so calls can be chained before build().
     */
    public static class Builder {

        private int style;
        private int width;
        private int height;

        private int boxSize;
        private int cornerRadius;
        private int strokeSize;
        private ColorStateList strokeColor;

        private int checkColor;
        private int uncheckColor;
        private int tickColor;
        private int animDuration;
        private Context context;

        /**
         * The drawable's constructor needs context for its tick bitmap.
         */
        public Builder(Context context) {
            // These defaults are raw pixels, not dp. checkColor and uncheckColor keep the int
            // default 0, which is a fully transparent color, until a setter runs.
            this.context = context;
            animDuration = 400;
            strokeSize = 4;
            width = 64;
            height = 64;
            cornerRadius = 8;
            boxSize = 32;
            tickColor = Color.WHITE;
        }

        /**
         * The attribute defaults here are in dp and replace the pixel defaults from this(context).
         * animDuration falls back to the platform medium animation time.
         */
        public Builder(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
            // Runs the pixel defaults first; every attribute read below then overwrites them, so
            // only style and context keep their values from this(context).
            this(context);

            // The styled attributes resolve in the usual order: explicit XML values, then
            // defStyleAttr, then defStyleRes.
            TypedArray array = context.obtainStyledAttributes(set, R.styleable.CheckBoxDrawable, defStyleAttr, defStyleRes);

            setWidth(array.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_width, DensityUtils.dpToPx(32)));
            setHeight(array.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_height, DensityUtils.dpToPx(32)));
            setBoxSize(array.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_boxSize, DensityUtils.dpToPx(18)));
            setCornerRadius(array.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_cornerRadius, DensityUtils.dpToPx(2)));
            setStrokeSize(array.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_strokeSize, DensityUtils.dpToPx(2)));
            setCheckColor(array.getColor(R.styleable.CheckBoxDrawable_cbd_checkColor, Color.WHITE));
            setUnCheckColor(array.getColor(R.styleable.CheckBoxDrawable_cbd_unCheckColor, Color.WHITE));
            // No fallback is given here, so an absent attribute can yield null; build() swaps that
            // for black.
            setStrokeColor(array.getColorStateList(R.styleable.CheckBoxDrawable_cbd_strokeColor));
            setTickColor(array.getColor(R.styleable.CheckBoxDrawable_cbd_tickColor, Color.WHITE));
            setAnimDuration(array.getInt(R.styleable.CheckBoxDrawable_cbd_animDuration, context.getResources().getInteger(android.R.integer.config_mediumAnimTime)));
            // The TypedArray must be recycled once all values are read, and none are read after
            // this.
            array.recycle();
        }

        public CheckBoxDrawable build() {
            // A null stroke list would make onStateChange fail, so an opaque black single-color
            // list is substituted.
            if (strokeColor == null)
                strokeColor = ColorStateList.valueOf(Color.BLACK);


            // The private constructor takes tickColor and duration before checkColor and
            // uncheckColor; these are all ints, so a reordering here would compile silently.
            return new CheckBoxDrawable(context, this.width, this.height, style, this.boxSize, this.cornerRadius, this.strokeSize, this.strokeColor, this.tickColor, this.animDuration, this.checkColor, this.uncheckColor);
        }

        public Builder setCheckColor(int checkColor) {
            this.checkColor = checkColor;

            return this;
        }

        public Builder setUnCheckColor(int unCheckColor) {
            this.uncheckColor = unCheckColor;

            return this;
        }


        public Builder setWidth(int width) {
            this.width = width;

            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;

            return this;
        }

        public Builder setStrokeSize(int strokeSize) {
            this.strokeSize = strokeSize;

            return this;
        }

        public Builder setStrokeColor(ColorStateList strokeColor) {
            this.strokeColor = strokeColor;

            return this;
        }


        public Builder setTickColor(int tickColor) {
            this.tickColor = tickColor;

            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;

            return this;
        }

        public Builder setBoxSize(int boxSize) {
            this.boxSize = boxSize;

            return this;
        }

        public Builder setAnimDuration(int animDurationMillis) {
            this.animDuration = animDurationMillis;

            return this;
        }
    }

    /**
     * Set true by the overridden scheduleSelf and false by stop() or by updateProgress once
     * progress hits 1.
     */
    private boolean running = false;
    private long startTime;
    /**
     * Animation position computed in updateProgress as elapsed time over duration, capped at 1;
     * the painters split it into phases.
     */
    private float progress;
    private TimeInterpolator interpolator;
    private float lastFraction = -1f;

    private int width;
    private int height;
    private int checkColor;
    private int uncheckColor;

    private int duration;
    /**
     * Target color of a transition; onStateChange sets it from the stroke list, and the draw
     * dispatchers also reassign it from checkColor or uncheckColor on each frame.
     */
    private int currentColor;

    private int tickColor;
    private int fromColor;
    private int dimColor;
    private int disabledFillColor;

    private int strokeSize;
    private int boxSize;
    private RectF boxRect;
    private RectF bitmapRect;
    private int cornerRadius;

    /**
     * A single Paint shared by every painter; each painter sets the style, width and color it
     * needs, because settings left by an earlier call persist.
     */
    private Paint paint;
    private Bitmap tickBitmap;

    private int drawStyle;

    /**
     * Half of boxSize, recomputed in onBoundsChange, used as the disk radius by the round
     * painters.
     */
    private int radius;
    private int checkRadius;
    private float pivotX;
    private float pivotY;
    private Path path;
    private ColorStateList strokeColor;

    private boolean checked = false;
    private boolean suppressAnimation = false;
    private boolean animateEnabled = true;

    private CheckBoxDrawable(Context context, int width, int height, int style, int boxSize, int cornerRadius,
                             int strokeSize, ColorStateList strokeColor, int tickColor, int duration,
                             int checkColor, int uncheckColor) {
        this.context = context;
        // Converted once here, so the padding stays fixed even if the display density changes
        // later.
        ringPadding = DensityUtils.dpToPx(1);
        this.drawStyle = style;
        this.width = width;
        this.height = height;
        this.boxSize = boxSize;
        this.cornerRadius = cornerRadius;
        this.strokeSize = strokeSize;

        this.strokeColor = strokeColor;
        this.tickColor = tickColor;
        this.duration = duration;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.checkColor = checkColor;
        this.uncheckColor = uncheckColor;

        boxRect = new RectF();
        bitmapRect = new RectF();
        path = new Path();

        // 贴图
        tickBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_select_switch);
        // 差值器
        interpolator = new OvershootInterpolator();
        // 灰色阴影
        dimColor = Color.argb(102, 0, 0, 0);
        // 灰色
        disabledFillColor = Color.argb(102, 219, 219, 219);

    }
    /**
     * Held only for the constructor's resource lookup; no other method here reads it.
     */
    private Context context;

    /**
     * 不要动画效果
     */
    public void setSuppressAnimation(boolean suppress) {
        // Checked in onStateChange together with animateEnabled; if either one blocks, a state
        // change redraws the final look with no animation.
        this.suppressAnimation = suppress;
    }

    /**
     * 设置动画使能
     */
    public void setAnimateEnabled(boolean animate) {
        this.animateEnabled = animate;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    /**
     * Returning true makes the framework pass view state sets to onStateChange, which is the only
     * place checked changes.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The tick area is a fixed 32dp square whatever the bounds or boxSize are.
        int bitmapWidth = DensityUtils.dpToPx(32);
        // The half-widths use integer division, so an odd size loses half a pixel; for example, 33
        // gives 16 on each side and a 32-pixel square.
        bitmapRect.set(bounds.exactCenterX() - bitmapWidth / 2, bounds.exactCenterY() - bitmapWidth / 2, bounds.exactCenterX() + bitmapWidth / 2, bounds.exactCenterY() + bitmapWidth / 2);
        boxRect.set(bounds.exactCenterX() - boxSize / 2, bounds.exactCenterY() - boxSize / 2, bounds.exactCenterX() + boxSize / 2, bounds.exactCenterY() + boxSize / 2);

        // The same integer division applies, so boxSize 33 gives a radius of 16.
        radius = boxSize / 2;
        checkRadius = (int) (radius * 0.6f);
        // Both rects share the bounds center, so scaling about this pivot keeps the disk and the
        // tick centered together.
        pivotX = bitmapRect.centerX();
        pivotY = bitmapRect.centerY();
    }

    @Override
    public void draw(Canvas canvas) {
        // Style 0 selects drawSquareStyle, which draws circles too, despite its name; any other
        // value selects the drawSwitch pair.
        if (drawStyle == 0)
            drawSquareStyle(canvas);
        else
            drawSwitch(canvas);
    }

    private void drawSwitch(Canvas canvas) {
        // Checked animates the transition from uncheckColor to checkColor; unchecked draws the
        // reverse.
        if (checked) {
            fromColor = uncheckColor;
            currentColor = checkColor;
            drawRoundAnimated(canvas);
        } else {
            fromColor = checkColor;
            currentColor = uncheckColor;
            drawRoundFilled(canvas);
        }
    }

    private void drawSquareStyle(Canvas canvas) {
        if (checked) {
            fromColor = uncheckColor;
            currentColor = checkColor;
            drawSquareChecked(canvas);
        } else {
            fromColor = checkColor;
            currentColor = uncheckColor;
            drawSquareUnchecked(canvas);
        }
    }

    @TargetApi(11)
    private void drawRoundAnimated(Canvas canvas) {
        canvas.save();
        // On API 10 and below there is no canvas scaling, so only the color blend animates.
        if (Build.VERSION.SDK_INT <= 10) {
            if (isRunning()) {
                paint.setColor(android.support.v4.graphics.ColorUtils.blendARGB(dimColor, currentColor, progress));
                if (progress < 0.4f) {
                    canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), radius, paint);
                } else {
                    canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), radius, paint);
                }

                canvas.drawBitmap(tickBitmap, null, bitmapRect, paint);
            } else {
                paint.setColor(currentColor);
                canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), radius, paint);
                canvas.drawBitmap(tickBitmap, null, bitmapRect, paint);
            }
        } else {
            // OvershootInterpolator goes past 1 before settling, so the disk and tick briefly grow
            // larger than their resting size.
            float scale = interpolator.getInterpolation(progress);
            // 画动画
            if (isRunning()) {
                // The blend runs from the dim shadow color to the target color as progress goes 0
                // to 1.
                paint.setColor(android.support.v4.graphics.ColorUtils.blendARGB(dimColor, currentColor, progress));
                progress = interpolator.getInterpolation(progress);
                // Scaling happens after save() and is undone by the restore() at the end, so later
                // draws on this canvas are unaffected.
                canvas.scale(scale, scale, pivotX, pivotY);
                if (progress < 0.4f) {
                    canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), radius, paint);
                } else {
                    canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), radius, paint);
                }
                canvas.drawBitmap(tickBitmap, null, bitmapRect, paint);

            } else { // 不需要动画
                paint.setColor(currentColor);
                canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), radius, paint);
                canvas.drawBitmap(tickBitmap, null, bitmapRect, paint);

            }
        }
        canvas.restore();
    }

    @TargetApi(11)
    private void drawRoundFilled(Canvas canvas) {
        // Set here because the shared paint may still carry STROKE from a square-style painter.
        paint.setStyle(Paint.Style.FILL);

        canvas.save();
        if (isRunning()) {
            // The interpolated scale applies only while animating, so the idle frame is drawn at
            // full size.
            if (Build.VERSION.SDK_INT >= 11) {
                float scale = interpolator.getInterpolation(progress);
                canvas.scale(scale, scale, pivotX, pivotY);
            }
            paint.setColor(uncheckColor);
            // The outer disk is drawn first so the smaller dim disk at radius covers its center,
            // leaving a ring of ringPadding plus any gap between the two radii.
            canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), boxRect.width() / 2 + ringPadding, paint);
            // Fades from the previous color to the dim gray as progress advances.
            paint.setColor(android.support.v4.graphics.ColorUtils.blendARGB(fromColor, dimColor, progress));
            canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), radius, paint);

        } else {
            paint.setColor(uncheckColor);
            canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), boxRect.width() / 2 + ringPadding, paint);
            paint.setColor(dimColor);
            canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), radius, paint);
        }

        canvas.drawBitmap(tickBitmap, null, bitmapRect, paint);
        canvas.restore();
    }

    // checked, 浅圆圈->实心圈->对勾渐显
    private void drawSquareChecked(Canvas canvas) {

        // Phase one (progress below 0.4) thickens a ring inward; phase two (0.4 to 1) fills the
        // disk and grows the tick.
        if (isRunning()) {
            if (progress < 0.4f) {
                // Maps progress 0 to 0.4 onto 0 to 1; for example, progress 0.2 gives 0.5.
                float inProgress = progress / 0.4f;
                // The ring width grows up to the gap between the outer stroke and the center; with
                // boxSize 32 and strokeSize 4 at inProgress 0.5, it is 14 times 0.5, or 7.
                float stokeSize = ((boxSize - strokeSize) / 2f) * inProgress;
                // The inset keeps the ring's outer edge just under the outer stroke. With width 7
                // this gives 3.5 + 2 - 0.5 = 5, so the ring radius is 11 and it covers radii 7.5
                // to 14.5.
                float d = (stokeSize / 2) + strokeSize / 2f - 0.5f;

                paint.setColor(android.support.v4.graphics.ColorUtils.blendARGB(fromColor, currentColor, inProgress));
                paint.setStrokeWidth(stokeSize);
                paint.setStyle(Paint.Style.STROKE);
                // At inProgress 1 the width is 14 and the inset is 8.5, so the ring spans radii
                // 0.5 to 14.5 and the disk looks almost solid when phase two starts.
                ringRect = new RectF(boxRect.left + d, boxRect.top + d, boxRect.right - d, boxRect.bottom - d);
                canvas.drawCircle(ringRect.centerX(), ringRect.centerY(), ringRect.width() / 2, paint);
                // The outline is redrawn at the configured stroke width over the ring, in the same
                // blended color.
                paint.setStrokeWidth(strokeSize);
                canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), boxRect.width() / 2, paint);
            } else { // 对勾

                // Maps progress 0.4 to 1 onto 0 to 1; for example, progress 0.7 gives 0.5.
                float inProgress = (progress - 0.4f) / 0.6f;

                paint.setColor(currentColor);
                paint.setStrokeWidth(strokeSize);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), boxRect.width() / 2, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setColor(tickColor);

                canvas.save();
                // The tick grows from nothing to full size about its own center, inside its own
                // save/restore pair.
                canvas.scale(inProgress, inProgress, bitmapRect.centerX(), bitmapRect.centerY());
                canvas.drawBitmap(tickBitmap, null, bitmapRect, paint);
                canvas.restore();
            }

        } else {

            // The idle checked look is the phase-two end state: a filled disk plus a full-size
            // tick.
            paint.setColor(currentColor);
            paint.setStrokeWidth(strokeSize);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), boxRect.width() / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setColor(tickColor);
            canvas.save();
            canvas.scale(1f, 1f, bitmapRect.centerX(), bitmapRect.centerY());
            canvas.drawBitmap(tickBitmap, null, bitmapRect, paint);
            canvas.restore();
        }

    }

    // unchecked, 对勾缩小消失 -> 实心圈 -> 圆环变细直至空心
    private void drawSquareUnchecked(Canvas canvas) {
        if (isRunning()) {
            // This reverses drawSquareChecked. Up to 0.6 the tick shrinks on a filled disk; after
            // that the ring thins back to a bare outline.
            if (progress < 0.6f) { // 对勾缩小消失
                float wh = boxSize - strokeSize * 2;
                float left = boxRect.left + strokeSize;
                float top = boxRect.top + strokeSize;
                // For example, progress 0.3 gives 0.5, so the tick is drawn at half size.
                float inProgress = progress / 0.6f;
                paint.setColor(fromColor);
                paint.setStrokeWidth(strokeSize);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), boxRect.width() / 2, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setColor(tickColor);
                canvas.save();
                // The scale runs from 1 down to 0 as inProgress reaches 1.
                canvas.scale(1 - inProgress, 1 - inProgress, bitmapRect.centerX(), bitmapRect.centerY());
                canvas.drawBitmap(tickBitmap, null, bitmapRect, paint);
                canvas.restore();
            } else { // 圆环变细直至空心
                // This is (progress - 0.6) / 0.4; for example, progress 0.8 gives 0.5.
                float inProgress = (progress + 0.4f - 1f) / 0.4f;
                // This is the checked-ring width run backwards: with boxSize 32 and strokeSize 4
                // at inProgress 0.5, it is 14 times 0.5, or 7, and it reaches 0 at the end.
                float stokeSize = ((boxSize - strokeSize) / 2f) * (1 - inProgress);
                float d = (stokeSize / 2) + strokeSize / 2f - 0.5f;
                paint.setColor(android.support.v4.graphics.ColorUtils.blendARGB(fromColor, currentColor, inProgress));
                paint.setStrokeWidth(stokeSize);
                paint.setStyle(Paint.Style.STROKE);
                ringRect = new RectF(boxRect.left + d, boxRect.top + d, boxRect.right - d, boxRect.bottom - d);
                canvas.drawCircle(ringRect.centerX(), ringRect.centerY(), ringRect.width() / 2, paint);
                paint.setStrokeWidth(strokeSize);
                canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), boxRect.width() / 2, paint);
            }
        } else {
            // The idle unchecked look is only the outline circle, with no fill and no tick.
            paint.setColor(currentColor);
            paint.setStrokeWidth(strokeSize);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), boxRect.width() / 2, paint);
        }
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The checked flag comes only from android.R.attr.state_checked in the set.
        boolean checked = StateUtil.hasState(stateSet, android.R.attr.state_checked);
        // currentColor is the fallback when the list has no entry for this state, which leaves the
        // color unchanged.
        int stroke = strokeColor.getColorForState(stateSet, currentColor);
        boolean flag = false;
        if (this.checked != checked) {
            this.checked = checked;
            // A change with animation blocked still sets checked, so the next draw shows the end
            // state at once.
            if (!this.suppressAnimation && animateEnabled)
                start();
            flag = true;
        }
        // While animating, fromColor keeps the old color so the blend starts from it; when idle,
        // both colors snap to the new stroke.
        if (currentColor != stroke) {
            fromColor = isRunning() ? currentColor : stroke;

            currentColor = stroke;
            flag = true;
        } else {
            if (!isRunning())
                fromColor = stroke;
        }
        // True when either the checked flag or the color changed, telling the caller that the
        // drawable's look may differ.
        return flag;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the disks, dim colors and bitmap can all leave
        // see-through pixels.
        return PixelFormat.TRANSLUCENT;
    }

    private void resetAnimation() {
        // Uses uptimeMillis, the same clock that updateProgress and the frame scheduling use, so
        // elapsed time stays consistent.
        startTime = SystemClock.uptimeMillis();
        progress = 0f;
    }

    @Override
    public void start() {
        resetAnimation();
        // The first frame is due about 16 ms out; the overridden scheduleSelf sets running before
        // the draw that invalidateSelf triggers.
        scheduleSelf(frameUpdater, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Cleared here directly because unscheduling does not pass through the overridden
        // scheduleSelf.
        running = false;
        unscheduleSelf(frameUpdater);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * 每帧更新动画进度
     */
    private final Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Every scheduled runnable marks the animation as running, so this is where running
        // becomes true for start() and each later frame.
        running = true;
        super.scheduleSelf(what, when);
    }

    private void updateProgress() {
        // With duration 400 and 100 ms elapsed, progress is 0.25; after 400 ms or more it is
        // capped at 1.
        progress = Math.min(1, (float) (SystemClock.uptimeMillis() - startTime) / duration);

        // Stops the loop exactly at 1, so the final frame is drawn with running false and shows
        // the idle look.
        if (progress == 1) {
            running = false;
        }

        // Each frame reschedules the next one 16 ms later while progress is below 1.
        if (isRunning()) {
            scheduleSelf(frameUpdater, SystemClock.uptimeMillis() + 16);
        }

        // Invalidates on the last step as well, so the idle end state gets painted.
        invalidateSelf();
    }

}
