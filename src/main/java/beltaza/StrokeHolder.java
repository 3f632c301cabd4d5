/*
 * Keeps a stroke width and color alongside a GradientDrawable, because the drawable's setStroke
 * needs both at once; each setter re-applies the pair. Both values are 0 until set.
 */
package beltaza;

import android.graphics.drawable.GradientDrawable;

public class StrokeHolder {

	private int strokeWidth;
	private int strokeColor;
	private GradientDrawable drawable;

	public StrokeHolder(GradientDrawable drawable) {
		this.drawable = drawable;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * setStrokeWidth and setStrokeColor are ObjectAnimator targets in ButtonStateAnimator, so
	 * their names must not change.
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		drawable.setStroke(strokeWidth, getStrokeColor());
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		drawable.setStroke(getStrokeWidth(), strokeColor);
	}

	public void setStroke(int strokeColor, int strokeWidth) {
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		drawable.setStroke(strokeWidth, strokeColor);
	}

	public GradientDrawable getDrawable() {
		return drawable;
	}
}
