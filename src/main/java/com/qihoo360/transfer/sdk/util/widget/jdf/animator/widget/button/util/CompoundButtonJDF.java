package com.qihoo360.transfer.sdk.util.widget.jdf.animator.widget.button.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A CompoundButton that keeps the button drawable it was given, so subclasses can reach it.
 */
public class CompoundButtonJDF extends CompoundButton {

    protected Drawable buttonDrawable;

    public CompoundButtonJDF(Context context) {
        super(context);
    }

    public CompoundButtonJDF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompoundButtonJDF(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        buttonDrawable = drawable;
        super.setButtonDrawable(drawable);
    }
}
