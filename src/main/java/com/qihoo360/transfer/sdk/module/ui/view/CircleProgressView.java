/*
 * Draws a filled pie sector over the image showing progress out of max, starting at the top and
 * sweeping clockwise. setPadding works as the on/off switch: drawing happens only while inset is
 * positive, and setting it to zero clears progress and redraws.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleProgressView extends ImageView {
	private Paint progressPaint, backgroundPaint;
	private int progress;
	private int max = 100;
	private int centerX, centerY;
	private boolean needsCenter = true;
	private float radius;
	private int inset = 0;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		int color = Color.rgb(0, 152, 84);
		progressPaint.setColor(color);
		progressPaint.setStyle(Paint.Style.FILL);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.GRAY);
		backgroundPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The center is taken from the size at the first draw and kept after that.
		if (needsCenter) {
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			needsCenter = false;
		}
		
		if (inset > 0) {
			// Example: width 100 and inset 10 give centerX 50 and radius 43, so the oval spans 7
			// to 93.
			radius = (float)centerX - inset +3;
			if (progress > 0) {
				RectF oval = new RectF();
				oval.left = centerX - radius;
				oval.top = centerY - radius;
				oval.right = centerX - radius + 2 * radius;
				oval.bottom = centerY - radius + 2 * radius;

				// The sweep is progress over max in degrees, so 25 of 100 gives 90 degrees
				// starting from -90, the top.
				canvas.drawArc(oval, -90, 360 * ((float) progress / max), true,
						progressPaint);
			}
		}
	}

	public void setProgress(int progress) {
		// Values above max are clamped; values below zero are not.
		this.progress = progress > max ? max : progress;
		this.postInvalidate();
	}

	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * @return the progress
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * @return the max
	 */
	public int getMax() {
		return max;
	}

	/**
	 * Takes one argument, so it overloads rather than overrides the view's four-argument
	 * setPadding.
	 */
	public void setPadding(int inset) {
		if (inset == 0) {
			progress = 0;
			this.postInvalidate();
		}
		this.inset = inset;
	}
}
