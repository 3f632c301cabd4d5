/*
 * Draws the QR-scanning overlay on top of the camera preview. onDraw reads both framing rectangles
 * from the CameraManager given to setCameraManager and shades everything outside the frame. It
 * then either shows a held result bitmap, or draws the corner brackets, a moving scan light, two
 * lines of status text and candidate points. Points reach addPossibleResultPoint from another
 * caller into a synchronized list, and each frame swaps that list out so new points draw large and
 * the previous batch draws small and faint. drawStatusText stores the second line's bounds, and
 * onTouchEvent hit-tests those bounds to call the ResultClickListener.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.library.zxing.view.ViewfinderBaseView;

import java.util.ArrayList;
import java.util.List;

import beltaza.AppContext;
import beltaza.CameraManager;
import beltaza.DensityUtils;
import beltaza.DeviceInfo;
import beltaza.OemConfigManager;
import beltaza.ResultPoint;

/**
 * 自定义扫描二维码页面
 */
public final class SendScanWifiView extends ViewfinderBaseView {

  private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64, };

  /**
   * Top of the scan light band in canvas pixels; 0 means it has not been placed yet, so
   * drawScanLine starts it at the frame top.
   */
  private int scanLineY;

  private CameraManager cameraManager;

  private int state;
  private Rect statusTextBounds;
  private final int maskColor;
  private final int resultColor;
  private final int statusTextColor;
  private final int laserColor;
  private final int pointColor;
  /**
   * Candidate points gathered since the last draw; onDraw replaces this list rather than clearing
   * it.
   */
  private List<ResultPoint> points;
  /**
   * The batch drawn on the previous frame, redrawn faintly for one more frame; null when that
   * frame had no points.
   */
  private List<ResultPoint> previousPoints;
  /**
   * When non-null, the overlay uses resultColor, shows this bitmap in the frame, and stops the
   * scan animation; drawViewfinder clears and recycles it.
   */
  private Bitmap resultBitmap;
  Bitmap scanLightBitmap;

  /**
   * Receives this view and the hit box of the tappable status line when that line is pressed.
   */
  public interface ResultClickListener {
    public void onClick(View v, Rect statusTextBounds);
  }

  private ResultClickListener resultClickListener;

  private final Paint paint;

  /**
   * Initial capacity of each fresh points list; the list can still grow past it.
   */
  private final int pointsCapacity = 5;

  /**
   * When false, the brackets and scan light are skipped, but the status text and points are still
   * drawn.
   */
  private boolean drawFrameBound = true;

  /**
   * Colors are resolved once here; the single Paint is shared by every draw step, so each step
   * sets its own color, size and flags.
   */
  public SendScanWifiView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    laserColor = resources.getColor(R.color.viewfinder_laser);
    pointColor = resources.getColor(R.color.possible_result_points);
    statusTextColor = resources.getColor(R.color.status_text);
    state = 0;
    points = new ArrayList<ResultPoint>(pointsCapacity);
    previousPoints = null;
    scanLightBitmap = BitmapFactory.decodeResource(resources, R.drawable.scan_light);
  }

  @Override
  public void setCameraManager(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

  public void setOnClickLister(ResultClickListener resultClick) {
    this.resultClickListener = resultClick;
  }

  public void setDrawFrameBoundEnable(boolean open) {
    this.drawFrameBound = open;
  }

  @Override
  @SuppressLint("DrawAllocation")
  public void onDraw(Canvas canvas) {
    // Until a camera manager and both framing rects exist there is nothing to align with, so the
    // draw is skipped.
    if (cameraManager == null) {
      return;
    }
    Rect frame = cameraManager.getFramingRect();
    Rect previewFrame = cameraManager.getFramingRectInPreview();
    if (frame == null || previewFrame == null) {
      return;
    }
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    // Four bands tile the area outside the frame: full-width above, left and right strips over the
    // frame rows (bottom + 1 so the edge row is covered), and full-width below.
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);

    if (resultBitmap != null) {
      // 160 of 255 lets the preview show through the result bitmap.
      paint.setAlpha(160);
      canvas.drawBitmap(resultBitmap, null, frame, paint);
    } else {
      if (drawFrameBound) {
        drawCornerBrackets(canvas, frame);
        drawScanLine(canvas, frame);
      }
      drawStatusText(canvas, frame, width);
      // Points are in preview coordinates; for a 600 px wide frame over a 300 px preview, scaleX
      // is 2, so a point at x = 100 draws at frame.left + 200.
      float scaleX = frame.width() / (float) previewFrame.width();
      float scaleY = frame.height() / (float) previewFrame.height();
      List<ResultPoint> currentPossible = points;
      List<ResultPoint> currentLast = previousPoints;
      int frameLeft = frame.left;
      int frameTop = frame.top;
      if (currentPossible.isEmpty()) {
        previousPoints = null;
      } else {
        // A fresh list takes new points while the old one is drawn; the old one then becomes
        // previousPoints for the next frame's faint pass.
        points = new ArrayList<ResultPoint>(pointsCapacity);
        previousPoints = currentPossible;
        paint.setAlpha(160);
        paint.setColor(pointColor);
        synchronized (currentPossible) {
          for (ResultPoint point : currentPossible) {
            canvas.drawCircle(
                (int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY) + frameTop, 6.0f,
                paint
            );
          }
        }
      }
      if (currentLast != null) {
        paint.setAlpha(80);
        paint.setColor(pointColor);
        synchronized (currentLast) {
          float radius = 3.0f;
          for (ResultPoint point : currentLast) {
            canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft,
                              (int) (point.getY() * scaleY) + frameTop, radius, paint);
          }
        }
      }
      // Repaints only the frame plus a 6 px margin (the large dot radius) every 80 ms, which
      // drives the scan light; the result-bitmap branch schedules nothing, so the animation stops
      // there.
      postInvalidateDelayed(80L, frame.left - 6, frame.top - 6, frame.right + 6,
                            frame.bottom + 6);
    }
  }

  /**
   * Draws a 2 px white outline, then two filled blue bars at each corner forming an L. Each bar is
   * 15 px thick outside the frame and reaches 45 px along the edge. For top-left, the vertical bar
   * spans x left-15..left and y top..top+45, and the horizontal bar spans x left-15..left+45 and y
   * top-15..top.
   */
  private void drawCornerBrackets(Canvas canvas, Rect frame) {
    // 扫描线四角
    // 白线
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(2.0f);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawRect(frame, paint);
    // 蓝线
    paint.setColor(Color.parseColor("#308bd4"));
    paint.setStyle(Paint.Style.FILL);
    int innerBracketLength = 45;
    int outerBracketLength = 15;
    // 左上
    canvas.drawRect(frame.left - outerBracketLength, frame.top, frame.left,
                    frame.top + innerBracketLength, paint);
    canvas.drawRect(frame.left - outerBracketLength, frame.top - outerBracketLength,
                    frame.left + innerBracketLength, frame.top, paint);
    // 右上
    canvas.drawRect(frame.right, frame.top, frame.right + outerBracketLength,
                    frame.top + innerBracketLength, paint);
    canvas.drawRect(frame.right - innerBracketLength, frame.top - outerBracketLength,
                    frame.right + outerBracketLength, frame.top, paint);
    // 左下
    canvas.drawRect(frame.left - outerBracketLength, frame.bottom - innerBracketLength,
                    frame.left, frame.bottom, paint);
    canvas.drawRect(frame.left - outerBracketLength, frame.bottom, frame.left + innerBracketLength,
                    frame.bottom + outerBracketLength, paint);
    // 右下
    canvas.drawRect(frame.right, frame.bottom - innerBracketLength, frame.right
                                                                    + outerBracketLength,
                    frame.bottom, paint);
    canvas.drawRect(frame.right - innerBracketLength, frame.bottom, frame.right
                                                                    + outerBracketLength,
                    frame.bottom + outerBracketLength, paint);
  }

  private void drawStatusText(Canvas canvas, Rect frame, int width) {
    String statusText = getResources().getString(R.string.viewfinderview_status_text3);
    String statusRedirect;
    if (!OemConfigManager.getOemConfig().isRedirectDisabled()) {
      statusRedirect =
                       String.format(
                           getResources().getString(R.string.viewfinderview_status_text4),
                           OemConfigManager.getOemConfig().getDisplayName());
    } else {
      statusRedirect =
                       String.format(
                           getResources().getString(R.string.viewfinderview_status_text5),
                           OemConfigManager.getOemConfig().getDisplayName());
    }

    int firstSize = DensityUtils.dpToPx(20);
    int secondSize = DensityUtils.dpToPx(14);

    int margin = DensityUtils.dpToPx(100);
    paint.setColor(statusTextColor);
    paint.setTextSize(firstSize);
    // Centers the text horizontally: a 1080 px canvas and 400 px of text give x = 340.
    int width4_4 = (width - (int) paint.measureText(statusText)) / 2;
    canvas.drawText(statusText, width4_4, frame.top - margin, paint);

    paint.setColor(statusTextColor);
    paint.setTextSize(secondSize);
    if (!OemConfigManager.getOemConfig().isRedirectDisabled()) {
      paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
    int width_status = (int) paint.measureText(statusRedirect);
    int margin1 = DensityUtils.dpToPx(36);
    canvas.drawText(statusRedirect, (width - width_status) / 2, frame.top - margin + margin1, paint);
    // Resets the underline so later draws with the shared paint are not underlined.
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    if (statusTextBounds == null) {
      statusTextBounds = new Rect();
    }
    // The right edge mirrors the left margin using the screen width rather than the canvas width.
    final int statusEndX = DeviceInfo.getScreenWidth(AppContext.getContext()) - ((width - width_status) / 2);
    // The hit box runs from 10 dp above the baseline to the text size plus 6 dp below it, giving a
    // taller target than the glyphs.
    statusTextBounds.set((width - width_status) / 2, frame.top - margin + margin1
                                                     - DensityUtils.dpToPx(10), statusEndX,
                         frame.top - margin + margin1 + secondSize + DensityUtils.dpToPx(6));
  }

  /**
   * Moves the light down 5 px per frame and wraps to the frame top once it is within 20 px of the
   * bottom. With the frame at 200..800, positions go 205, 210, … 780, then back to 200. The band
   * drawn is 30 px tall.
   */
  private void drawScanLine(Canvas canvas, Rect frame) {
    if (scanLineY == 0) {
      scanLineY = frame.top;
    }
    if (scanLineY >= frame.bottom - 20) {
      scanLineY = frame.top;
    } else {
      scanLineY = scanLineY + 5;
    }
    Rect scanningRect = new Rect(frame.left, scanLineY, frame.right, scanLineY + 30);
    canvas.drawBitmap(scanLightBitmap, null, scanningRect, paint);
  }

  /**
   * Drops any held result bitmap, recycling it first, so the next onDraw returns to scan mode.
   */
  @Override
  public void drawViewfinder() {
    Bitmap resultBitmap = this.resultBitmap;
    this.resultBitmap = null;
    if (resultBitmap != null) {
      resultBitmap.recycle();
    }
    invalidate();
  }

  /**
   * Locks the list captured at entry, so a concurrent onDraw swap cannot split an add.
   */
  @Override
  public void addPossibleResultPoint(ResultPoint point) {
    List<ResultPoint> points = this.points;
    synchronized (points) {
      points.add(point);
      int size = points.size();
      // Once the list passes 20 points, only the newest 10 are kept: the 21st add clears the first
      // 11.
      if (size > 20) {
        points.subList(0, size - 10).clear();
      }
    }
  }

  /**
   * Only an ACTION_DOWN inside the recorded status bounds, with redirect enabled and a listener
   * set, is consumed here. Every other event goes to View's default handling, which also covers
   * the case before the first draw, when the bounds are still null.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handle;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (statusTextBounds == null || OemConfigManager.getOemConfig().isRedirectDisabled()) {
          handle = super.onTouchEvent(event);
          break;
        }
        float x = event.getX();
        float y = event.getY();
        if (x >= statusTextBounds.left && x <= statusTextBounds.right && y >= statusTextBounds.top
            && y <= statusTextBounds.bottom) {
          if (resultClickListener != null) {
            resultClickListener.onClick(this, statusTextBounds);
            handle = true;
          } else {
            handle = super.onTouchEvent(event);
          }
        } else {
          handle = super.onTouchEvent(event);
        }
        break;

      default:
        handle = super.onTouchEvent(event);
        break;
    }
    return handle;
  }
}
