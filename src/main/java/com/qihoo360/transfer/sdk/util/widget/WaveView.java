package com.qihoo360.transfer.sdk.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that spread out from the centre and fade, drawn around the hotspot button while the
 * view is shown.
 */
public class WaveView extends View {

    private static final int RINGS = 3;
    private static final long PERIOD_MS = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float phase = ((System.currentTimeMillis() - startTime) % PERIOD_MS) / (float) PERIOD_MS;
        for (int i = 0; i < RINGS; i++) {
            // Each ring starts a third of a period after the one before; it grows and fades.
            float f = (phase + i / (float) RINGS) % 1f;
            paint.setColor(Color.argb((int) (120 * (1 - f)), 20, 190, 60));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
