/*
 * Wraps one menu entry. It inflates a ripple-effect layout, fills itself with it, and forwards the
 * text and the press and long-press listeners to the inflated views. After each layout pass it
 * copies its measured height into a public field, which callers can read when sizing the menu.
 */
package com.qihoo360.transfer.sdk.util.widget.commonwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.widget.RippleView;

public class MenuWindowItem extends LinearLayout {


    private TextView contentView;// 菜单项文本

    /**
     * Stays 0 until the first onLayout call, so read it only after the item has been laid out.
     */
    public int measuredHeight;//菜单项高度


    private RippleView rippleView;



    public MenuWindowItem(Context context) {
        this(context, null);
    }

    public MenuWindowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        // Inflated without a parent, so the root's XML layout params are dropped; the explicit
        // MATCH_PARENT params below replace them.
        rippleView = (RippleView) (LayoutInflater.from(context)
                .inflate(R.layout.common_menu_window_item, null));
        contentView = (TextView) rippleView.findViewById(R.id.content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(rippleView,params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refreshed on every layout pass, so it tracks size changes such as longer item text.
        measuredHeight = getMeasuredHeight();
    }

    public void setItemContent(String content){
        this.contentView.setText(content);
    }

    public void setOnPressListener(RippleView.OnPressListener onPressListener) {
        rippleView.setOnPressListener(onPressListener);
    }

    public void setOnLongPressListener(RippleView.OnLongPressListener onLongPressListener) {
        rippleView.setOnLongPressListener(onLongPressListener);
    }

}
