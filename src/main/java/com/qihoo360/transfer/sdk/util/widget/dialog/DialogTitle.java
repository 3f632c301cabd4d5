/*
 * All the work happens in onMeasure: a normal measure pass, then a second pass with new line and
 * size settings, but only when the last line shows an ellipsis.
 */
package com.qihoo360.transfer.sdk.util.widget.dialog;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.qihoo360.transfer.R;

/**
 * Dialog title that allows up to two lines and adjusts its text size when the
 * single-line text gets ellipsized.
 */
public class DialogTitle extends TextView {
    private TypedValue typedValue = new TypedValue();

    public DialogTitle(Context context) {
        super(context);
    }

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line is checked for an ellipsis; if it has none, the first
                // measurement stands.
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    setSingleLine(false);
                    setMaxLines(2);
                    // complexToFloat gives the dimen's number in its own unit. That number is cut
                    // to an int and always applied as dip, so a value of 14.5 gives 14 dip. The
                    // second super.onMeasure makes the measured size match the new line and size
                    // settings.
                    getContext().getResources().getValue(R.dimen.common_dialog_button_text_size, typedValue, true);
                    int unit = ((typedValue.data >> TypedValue.COMPLEX_UNIT_SHIFT) & TypedValue.COMPLEX_UNIT_MASK);
                    int dimenValue = (int) TypedValue.complexToFloat(typedValue.data);
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, dimenValue);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
