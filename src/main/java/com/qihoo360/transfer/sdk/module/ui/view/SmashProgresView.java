package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Ring around the erase progress texts. While erasing an arc turns round it; when erasing ends the
 * ring closes, green for success and red for failure.
 */
public class SmashProgresView extends FrameLayout {

	private static final int RUNNING = 0;
	private static final int SUCCESS = 1;
	private static final int FAILURE = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int state = RUNNING;
	private float angle;

	public SmashProgresView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void showSuccess() {
		state = SUCCESS;
		invalidate();
	}

	public void showFailure() {
		state = FAILURE;
		invalidate();
	}

	public void restartAnimation() {
		state = RUNNING;
		angle = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 30f);
		paint.setStrokeWidth(stroke);
		bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		if (state == RUNNING) {
			paint.setColor(Color.rgb(231, 231, 231));
			canvas.drawOval(bounds, paint);
			paint.setColor(Color.rgb(20, 190, 60));
			canvas.drawArc(bounds, angle, 90, false, paint);
			angle = (angle + 8) % 360;
			postInvalidateDelayed(30);
		} else {
			paint.setColor(state == SUCCESS ? Color.rgb(20, 190, 60) : Color.rgb(247, 89, 58));
			canvas.drawOval(bounds, paint);
		}
	}
}
