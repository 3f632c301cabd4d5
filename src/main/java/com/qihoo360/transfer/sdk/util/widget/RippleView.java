package com.qihoo360.transfer.sdk.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.transfer.R;

/**
 * Item frame that darkens while pressed and tells its listeners of a press (a tap) and of a
 * long press.
 */
public class RippleView extends FrameLayout {

    public interface OnPressListener {
        void onPress(View view);
    }

    public interface OnLongPressListener {
        void onLongPress(View view);
    }

    private OnPressListener onPressListener;
    private OnLongPressListener onLongPressListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_btn_ripple_background);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPressListener != null) {
                    onPressListener.onPress(RippleView.this);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongPressListener == null) {
                    return false;
                }
                onLongPressListener.onLongPress(RippleView.this);
                return true;
            }
        });
    }

    public void setOnPressListener(OnPressListener onPressListener) {
        this.onPressListener = onPressListener;
    }

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }
}
