/*
 * A checkbox widget whose button image is a CheckBoxDrawable, built from the same attribute set
 * and style values the view was created with. Every constructor first calls the matching
 * superclass constructor and then initAttributes, which builds the drawable and installs it as the
 * button. setCheckedImmediately lets a caller change the checked state without the drawable's
 * transition playing.
 */
package com.qihoo360.transfer.sdk.util.widget.jdf.animator.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.transfer.sdk.util.widget.jdf.animator.widget.button.util.CompoundButtonJDF;

import beltaza.CheckBoxDrawable;

public class CheckBox extends CompoundButtonJDF {

    public CheckBox(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, 0);
    }

    /**
     * Only defStyleAttr reaches the superclass here; defStyleRes is passed on to the drawable
     * builder alone.
     */
    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyDrawable(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final CheckBoxDrawable drawable = new CheckBoxDrawable.Builder(context, attrs, defStyleAttr, defStyleRes).build();
        // When the view is shown in a layout editor (isInEditMode is true), the drawable is told
        // to suppress its animation.
        drawable.setSuppressAnimation(isInEditMode());

        // Attach the drawable with animation off, then turn animation back on
        drawable.setAnimateEnabled(false);
        setButtonDrawable(drawable);
        drawable.setAnimateEnabled(true);
    }

    /**
     * Changes the checked state but does not animate it.
     *
     * @param checked <code>true</code> if the checkbox should be checked, <code>false</code>
     *                otherwise
     */
    public void setCheckedImmediately(boolean checked) {
        // Only a CheckBoxDrawable has the animate switch, so any other button drawable falls back
        // to a plain setChecked.
        if (this.buttonDrawable instanceof CheckBoxDrawable) {
            final CheckBoxDrawable button = (CheckBoxDrawable) buttonDrawable;
            button.setAnimateEnabled(false);
            setChecked(checked);
            // Animation is switched back on right after the state change, so later setChecked
            // calls animate as usual.
            button.setAnimateEnabled(true);
        } else {
            setChecked(checked);
        }
    }
}
