package com.qihoo360.transfer.sdk.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.transfer.R;

/**
 * Title bar of the choosing screens: a back icon, the title and a text action on the right
 * (such as select all).
 */
public class TopNavigationT1Bar extends LinearLayout {

    private ImageView leftView;
    private TextView titleView;
    private TextView rightText;

    public TopNavigationT1Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int barHeight = getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        leftView = new ImageView(context);
        leftView.setImageResource(R.drawable.top_navigation_bar_icon_back_layer);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        addView(leftView, new LayoutParams(barHeight, barHeight));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightText = new TextView(context);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightText.setTextColor(getResources().getColor(R.color.green_btn_back));
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(barHeight / 4, 0, barHeight / 4, 0);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
    }

    public ImageView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightText() {
        return rightText;
    }
}
