/*
 * A custom view that draws two bitmaps, decoded once at construction, into the same centered
 * square: a background turned by angle, then an icon turned by rotation and scaled by scale. Both
 * turns and the scale pivot on the square's center. setAngle stores the angle and redraws;
 * rotation and scale are set as fields with no redraw of their own.
 */
package com.qihoo360.transfer.sdk.util.widget.commonwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.transfer.R;

/**
 * 菜单按钮：绘制可旋转的背景和可旋转、缩放的图标
 */
public class MenuView extends View {

    private Bitmap backgroundBitmap;
    private Bitmap iconBitmap;
    private Paint backgroundPaint;
    private Paint iconPaint;
    private Rect bounds;
    final int duration = 500;
    final float ratio = 0.8f;
    Matrix matrix = new Matrix();
    boolean animating = false;
    boolean visible = true;
    boolean pressed = false;
    /**
     * Field initializers run after super(), so getResources() is usable here. Values truncate: at
     * density 1.5, 48dp gives 72 px and 24dp gives 36 px.
     */
    private int frameSize = dpToPx(48);
    private int iconSize = dpToPx(24);
    /**
     * Wall-clock milliseconds taken in each constructor before init runs.
     */
    private double startTime;

    public MenuView(Context context) {
        super(context);
        startTime = System.currentTimeMillis();
        init();
    }


    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startTime = System.currentTimeMillis();
        init();
    }


    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        startTime = System.currentTimeMillis();
        init();
    }

    /**
     * Relies on frameSize and iconSize, which field initializers set before any constructor body
     * runs. With 72 px and 36 px, left and top are 18, so bounds is (18, 18, 54, 54).
     */
    private void init() {
        // 加载资源
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_menu_more_bg);
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_numberpicker_down_normal_holo);

        // 画笔初始化
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setAntiAlias(true);

        // 计算位置
        int left = (frameSize - iconSize) / 2;
        int top = (frameSize - iconSize) / 2;
        // The background is also drawn into this icon-sized rectangle, not the full frame.
        bounds = new Rect(left, top, (left + iconSize), (top + iconSize));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Background first, so the icon paints on top of it.
        drawRotatedBackground(canvas);
        drawScaledIcon(canvas);
        super.onDraw(canvas);
    }

    public void drawScaledIcon(Canvas canvas) {
        // Draw rotated and scaled icon
        canvas.save();
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        canvas.scale(scale, scale, bounds.centerX(), bounds.centerY());
        // A null source rectangle stretches the whole bitmap to fill bounds.
        canvas.drawBitmap(iconBitmap, null, bounds, iconPaint);
        canvas.restore();
    }

    public void drawRotatedBackground(Canvas canvas) {
        //Draw rotated background
        canvas.save();
        canvas.rotate(angle, bounds.centerX(), bounds.centerY());
        canvas.drawBitmap(backgroundBitmap, null, bounds, backgroundPaint);
        canvas.restore();
    }


    public int dpToPx(float value) {
        // The int cast truncates toward zero, so 10dp at density 1.5 gives 15 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }


    /**
     * Degrees, as Canvas.rotate expects; zero until set.
     */
    float angle;

    /**
     * Invalidates so the new angle is applied on the next draw.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    float rotation;
    /**
     * A factor of 1 draws the icon at the full bounds size, 0.5 at half size about its center.
     */
    float scale = 1f;

}
