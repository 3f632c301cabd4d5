package com.qihoo360.transfer.sdk.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.transfer.R;

/**
 * Title bar: a back icon on the left, the title, two icons on the right (hidden until a screen
 * shows them) and a divider below.
 */
public class TopNavigationBar extends LinearLayout {

    private ImageView leftView;
    private TextView titleView;
    private ImageView rightViewL;
    private ImageView rightViewR;
    private View toolBarDivider;

    public TopNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int barHeight = getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        leftView = new ImageView(context);
        leftView.setImageResource(R.drawable.top_navigation_bar_icon_back_layer);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        bar.addView(leftView, new LayoutParams(barHeight, barHeight));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        bar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightViewL = new ImageView(context);
        rightViewL.setId(R.id.top_bar_right_l);
        rightViewL.setScaleType(ImageView.ScaleType.CENTER);
        rightViewL.setVisibility(GONE);
        bar.addView(rightViewL, new LayoutParams(barHeight, barHeight));
        rightViewR = new ImageView(context);
        rightViewR.setId(R.id.top_bar_right_r);
        rightViewR.setScaleType(ImageView.ScaleType.CENTER);
        rightViewR.setVisibility(GONE);
        bar.addView(rightViewR, new LayoutParams(barHeight, barHeight));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        toolBarDivider = new View(context);
        toolBarDivider.setBackgroundResource(R.color.back_white_line_e7);
        addView(toolBarDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public ImageView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getRightViewL() {
        return rightViewL;
    }

    public ImageView getRightViewR() {
        return rightViewR;
    }

    public View getToolBarDivider() {
        return toolBarDivider;
    }
}
