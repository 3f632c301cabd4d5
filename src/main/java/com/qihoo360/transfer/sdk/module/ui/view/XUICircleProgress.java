package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * White ring drawn round the water wave of the transport view; it fills the square it is laid
 * out in.
 */
public class XUICircleProgress extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XUICircleProgress(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 40f);
		paint.setStrokeWidth(stroke);
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
