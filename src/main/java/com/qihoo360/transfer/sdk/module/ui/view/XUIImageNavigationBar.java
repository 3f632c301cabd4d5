/*
 * A title bar with a square image button at each end and an image centred in the middle. Both
 * buttons are sized from the navigation_bar_height dimension at construction, measured exactly to
 * that size, and inset from the ends by the same gap that centres them vertically. Taps on the
 * buttons are forwarded to the listener's onLeftClick or onRightClick.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.qihoo360.transfer.R;

public class XUIImageNavigationBar extends ViewGroup {

    private Context context = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;
    private ImageView centerImage = null;

    /**
     * Both equal the dimension read in initViews and drive the button specs in onMeasure and the
     * positions in onLayout.
     */
    private int buttonWidth = 0;
    private int buttonHeight = 0;

    public static interface OnNavigationClickListener {
        public void onLeftClick();

        public void onRightClick();
    }

    protected OnNavigationClickListener listener = null;

    public void setListener(OnNavigationClickListener listener) {
        this.listener = listener;
    }

    public XUIImageNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {

        // 两侧按钮尺寸由导航栏高度换算
        int buttonSizeValue = context.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        buttonWidth = buttonSizeValue;
        buttonHeight = buttonSizeValue;

        leftButton = new ImageView(context);
        leftButton.setScaleType(ScaleType.CENTER);
        // The listener is read at tap time, so setListener may be called after construction; with
        // none set a tap does nothing.
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        addView(leftButton);

        rightButton = new ImageView(context);
        rightButton.setScaleType(ScaleType.CENTER);
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
        addView(rightButton);

        centerImage = new ImageView(context);
        addView(centerImage);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int childHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // The button specs ignore the parent spec, the centre image is measured unspecified at its
        // natural size, and the bar takes the parent's sizes.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(buttonWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(buttonHeight, View.MeasureSpec.EXACTLY);
        leftButton.measure(widthSpec, heightSpec);
        widthSpec = View.MeasureSpec.makeMeasureSpec(buttonWidth, View.MeasureSpec.EXACTLY);
        heightSpec = View.MeasureSpec.makeMeasureSpec(buttonHeight, View.MeasureSpec.EXACTLY);
        rightButton.measure(widthSpec, heightSpec);
        centerImage.measure(0, 0);
        this.setMeasuredDimension(childWidthSize, childHeightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The horizontal inset equals the vertical gap, so the button sits as far from the left
        // edge as from the top; a 56px bar with 48px buttons gives left and top of 4.
        l = (this.getHeight() - buttonHeight) / 2;
        t = (this.getHeight() - buttonHeight) / 2;
        r = l + leftButton.getMeasuredWidth();
        b = t + leftButton.getMeasuredHeight();

        leftButton.layout(l, t, r, b);

        // This mirrors the left inset from the right edge; in that example with width 360 the
        // right button spans 308 to 356.
        l = this.getWidth() - (this.getHeight() - buttonHeight) / 2 - buttonWidth;
        t = (this.getHeight() - buttonHeight) / 2;
        r = l + rightButton.getMeasuredWidth();
        b = t + rightButton.getMeasuredHeight();

        rightButton.layout(l, t, r, b);

        // The image is centred on the whole bar, not on the space between the buttons.
        l = (this.getWidth() - centerImage.getMeasuredWidth()) / 2;
        t = (this.getHeight() - centerImage.getMeasuredHeight()) / 2;
        r = l + centerImage.getMeasuredWidth();
        b = t + centerImage.getMeasuredHeight();

        centerImage.layout(l, t, r, b);

    }

    public void setImage(int resId) {
        centerImage.setImageResource(resId);
    }

    public void setLeftBtnBackgroundResource(int resId) {
        // Sets the image drawable, drawn unscaled by the CENTER scale type, rather than the view
        // background.
        leftButton.setImageResource(resId);
    }

    public void setRightBtnBackgroundResource(int resId) {
        rightButton.setImageResource(resId);
    }

}
