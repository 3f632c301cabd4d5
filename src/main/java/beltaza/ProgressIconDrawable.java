/*
 * Draws a circular progress ring that starts at 12 o'clock and sweeps clockwise by sweepAngle.
 * Inside the ring it fills either two vertical bars or a right-pointing triangle, depending on
 * iconType.
 */
package beltaza;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ProgressIconDrawable extends Drawable {
	private int size;
	private int strokeWidth;
	private float sweepAngle;
	private float startAngle;
	private int color;
	private Paint paint;
	private int iconColor;
	private int iconType = 0;

	public ProgressIconDrawable(int size, int strokeWidth, int strokeColor,
			int iconColor) {
		this.size = size;
		this.strokeWidth = strokeWidth;
		this.color = strokeColor;
		this.iconColor = iconColor;
		startAngle = -90;
		sweepAngle = 0;
		paint = new Paint();
		paint.setAntiAlias(true);

	}

	public void setSweepAngle(float angle) {
		sweepAngle = angle;

	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		RectF layout = new RectF();
		// Insets by half the stroke plus half a pixel so that the stroke's outer edge stays inside
		// the bounds.
		layout.left = bounds.left + strokeWidth / 2.0f + 0.5f;
		layout.right = bounds.right - strokeWidth / 2.0f - 0.5f;
		layout.top = bounds.top + strokeWidth / 2.0f + 0.5f;
		layout.bottom = bounds.bottom - strokeWidth / 2.0f - 0.5f;

		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		RectF mOval = new RectF();
		// The arc uses the largest centred square that fits, so non-square bounds still give a
		// circle.
		int side = (int) Math.min(layout.height(), layout.width());
		float r = side / 2.0f;
		mOval.set(layout.centerX() - r, layout.centerY() - r,
				layout.centerX() + r, layout.centerY() + r);
		canvas.drawArc(mOval, startAngle, sweepAngle, false, paint);

		paint.setStyle(Style.FILL);
		// Type 3 fills the bars with iconColor; type 2 keeps the stroke color still set on the
		// paint. E.g. a layout width of 90 gives bars 30 tall and 7.5 wide, each starting 7.5 from
		// the centre.
		if (iconType == 2 || iconType == 3) {
			if(iconType ==3){
				paint.setColor(iconColor);
			}
			float height = layout.width() / 3;
			float width = height / 4;
			float left = layout.centerX() + height * 1 / 4;
			float top = layout.centerY() - height / 2;
			canvas.drawRect(left, top, left + width, top + height, paint);
			left = layout.centerX() - height * 1 / 4;
			canvas.drawRect(left - width, top, left, top + height, paint);
		} else {
			// 1.732 approximates √3: the triangle has side length radius, and its apex sits
			// radius·√3/3 right of centre, so its centroid lands on the centre.
			float radius = layout.width() / 2;
			Path path1 = new Path();
			float left = (float) (layout.centerX() + radius * 1.732 / 3);
			float top = layout.centerY();
			path1.moveTo(left, top);
			path1.lineTo(
					(float) (left - radius * 1.732 / 2),
					top - radius / 2);
			path1.lineTo(
					(float) (left - radius * 1.732 / 2),
					radius + (top - radius / 2));
			path1.close();
			canvas.drawPath(path1, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// This method is required

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

}
