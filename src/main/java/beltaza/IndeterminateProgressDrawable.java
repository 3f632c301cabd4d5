package beltaza;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * The spinning arc that CircularProgressButton shows while it waits: a quarter circle that goes
 * round once a second until stop().
 */
public class IndeterminateProgressDrawable extends Drawable implements Animatable {
	private final Paint paint = new Paint();
	private final int strokeWidth;
	private final ValueAnimator rotation = ValueAnimator.ofFloat(0f, 360f);
	private float angle;

	public IndeterminateProgressDrawable(int color, int strokeWidth) {
		this.strokeWidth = strokeWidth;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		rotation.setDuration(1000);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatCount(ValueAnimator.INFINITE);
		rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				angle = (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Inset by half the stroke so the arc stays inside the bounds.
		RectF oval = new RectF(bounds.left + strokeWidth / 2f, bounds.top + strokeWidth / 2f,
				bounds.right - strokeWidth / 2f, bounds.bottom - strokeWidth / 2f);
		canvas.drawArc(oval, angle - 90, 90, false, paint);
	}

	@Override
	public void start() {
		if (!rotation.isRunning()) {
			rotation.start();
		}
	}

	@Override
	public void stop() {
		rotation.cancel();
	}

	@Override
	public boolean isRunning() {
		return rotation.isRunning();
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
		return PixelFormat.TRANSLUCENT;
	}
}
