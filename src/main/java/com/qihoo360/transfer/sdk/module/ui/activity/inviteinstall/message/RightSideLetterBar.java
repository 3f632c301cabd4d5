/*
 * Draws a vertical strip of 27 index labels, "#" followed by A to Z, and reports which label a
 * finger is over. onLayout splits the measured height into equal rows and sizes the text to fit
 * them. onDraw paints each label centred in its row and tints the background while the bar is
 * pressed. onTouchEvent maps each touch's y position to a label through getLetterAt and forwards
 * down, move and release events to an OnLetterTouchListener. That listener is the hosting Context
 * when it implements the interface, or one set later through setRightSideLetterBarListener.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.inviteinstall.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条，按下或滑动时回调所触摸的字母
 */
public class RightSideLetterBar extends View {
    private static final String tag = RightSideLetterBar.class.getSimpleName();
    /**
     * Index i is drawn in row i and is returned for touches in row i, so drawing and hit testing
     * both depend on this order and on the array length of 27.
     */
    private static final String[] letters = new String[] { "#", "A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    private Paint paint = new Paint();
    /**
     * Set by a down or move and cleared by the matching up or cancel; only onDraw reads it, to
     * choose the background.
     */
    private boolean pressed = false;
    private OnLetterTouchListener listener = null;
    /**
     * Height of one row in pixels, assigned in onLayout; it stays 0 until the first layout, so an
     * earlier draw would put every baseline at y 0.
     */
    private int letterHeight;

    public RightSideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RightSideLetterBar(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context ctx) {
        paint.setColor(Color.GRAY);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);

        // Picks up the hosting activity as the listener automatically;
        // setRightSideLetterBarListener replaces it.
        if (ctx instanceof OnLetterTouchListener) {
            this.listener = (OnLetterTouchListener)ctx;
        }
    }

    public void setRightSideLetterBarListener(OnLetterTouchListener li) {
        this.listener = li;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Uses integer division: a 550 px tall bar gives 550 / 27 = 20 px rows and leaves 10 px
        // unused below "Z".
        letterHeight = getMeasuredHeight() / letters.length;
        // Text is 70% of the row height, e.g. 14 px for a 20 px row, which leaves a gap between
        // labels.
        int txtSize = (int)(letterHeight * 0.7);
        paint.setTextSize(txtSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        if (pressed) {
            // 0x11000000 is black at alpha 0x11, a faint tint while the bar is touched; the else
            // branch draws fully transparent.
            canvas.drawColor(0x11000000);
        } else {
            canvas.drawColor(0x00000000);
        }

        for (int i=0; i<letters.length; i++) {
            float measuredWidth = paint.measureText(letters[i]);
            // Centres each label horizontally: for a 60 px wide bar and a 14 px wide glyph, (60 -
            // 14) >> 1 = 23.
            int xoff = (int)(width - measuredWidth) >> 1;
            // The y value is the text baseline, so label i sits on the bottom edge of row i; with
            // 20 px rows "#" has its baseline at 20 and "Z" at 540.
            int yoff = letterHeight * (i + 1);

            canvas.drawText(letters[i], xoff, yoff, paint);
        }
    }

    private String getLetterAt(MotionEvent me) {
        // Scales y by the full measured height rather than by letterHeight. Example: with height
        // 540 and y 275, 275 * 27 / 540 = 13.75, which truncates to 13, giving "M".
        int idx = (int)(me.getY() * letters.length / getMeasuredHeight());
        if (idx >= 0 && idx < letters.length) {
            return letters[idx];
        } else {
            // Touches dragged above the bar clamp to "#" and those below it clamp to "Z", so the
            // listener always receives a real label.
            if (idx < 0) {
                return letters[0];
            } else {
                return letters[letters.length - 1];
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move, up and cancel are handled; other actions, such as a second finger's
        // pointer down, match no case but are still consumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onLetterPressed(getLetterAt(event));
                }
                pressed = true;
                invalidate();

                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onLetterMoved(getLetterAt(event));
                }
                pressed = true;
                invalidate();

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchReleased();
                }
                pressed = false;
                invalidate();

                break;
        }

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view; returning false on down would stop the move and up events from
        // arriving.
        return true;
    }

    /**
     * Called from onTouchEvent in touch order: onLetterPressed once per down, onLetterMoved on
     * every move (often repeating the same letter), then onTouchReleased on up or cancel.
     */
    public interface OnLetterTouchListener {
        void onLetterPressed(String letter);
        void onLetterMoved(String letter);
        void onTouchReleased();
    }
}
