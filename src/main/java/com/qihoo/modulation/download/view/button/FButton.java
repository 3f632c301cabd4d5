package com.qihoo.modulation.download.view.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;

import beltaza.ResourceIds;
import beltaza.ResourceIds.ColorRes;
import beltaza.ResourceIds.DimenRes;
import beltaza.ResourceIds.DrawableRes;
import beltaza.ResourceIds.StyleableRes;

/**
 * Button whose background is rebuilt from colour, shadow, hollow and border settings. It listens
 * to its own touches to swap the pressed and released drawables.
 */
@SuppressLint("ClickableViewAccessibility")
public class FButton extends Button implements OnTouchListener{
    private Drawable pressedDrawable;
    private Drawable releasedDrawable;

    private int buttonColor;
    private int normalColor;
    private int state2Color;
    private int state3Color;
    private int shadowColor;
    private int borderColor;
    private int shadowHeight;
    private int cornerRadius;
    private int borderWidth;

    private boolean shadowEnabled = false;
    private boolean hollowEnabled = false;
    /**
     * 1, 2 and 3 select normalColor, state2Color and state3Color. Any other value keeps the
     * current colour.
     */
    private int buttonState = 1;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    /**
     * Set once a shadow colour comes from XML or a setter. Until then, refreshAppearance derives
     * it from buttonColor.
     */
    boolean shadowDefined = false;
    boolean borderColorSet = false;

    public FButton(Context context) {
        super(context);
        initDefaults();
        setOnTouchListener(this);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        parseAttributes(context, attrs);
        setOnTouchListener(this);
    }

    public FButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
        parseAttributes(context, attrs);
        setOnTouchListener(this);
    }

    /**
     * All attributes and paddings are read by now, so the drawables are built here with final
     * values.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshAppearance();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundCompat(pressedDrawable);
                // When pressed, the bottom padding loses shadowHeight while the top keeps it, so
                // the text sinks with the face. With shadowHeight 4 and paddingBottom 10, the
                // bottom goes from 14 to 10.
                setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight, paddingBottom);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                setBackgroundCompat(releasedDrawable);
                setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight, paddingBottom + shadowHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                Rect rect = new Rect();
                v.getLocalVisibleRect(rect);
                // The released look returns when the finger leaves sideways, or about
                // 3*shadowHeight beyond the top or bottom. A shadowHeight of 4 gives a 12 px
                // margin.
                if (!rect.contains((int) event.getX(), (int) event.getY() + shadowHeight * 3)
                        && !rect.contains((int) event.getX(), (int) event.getY() - shadowHeight * 3)) {
                    setBackgroundCompat(releasedDrawable);
                    setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight, paddingBottom + shadowHeight);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Button's own click handling still run.
        return false;
    }

    /**
     * Every state colour and the border start equal to the default colour, so any colour XML
     * leaves unset matches it. The border starts at 1 px.
     */
    private void initDefaults() {
        shadowEnabled = false;

        Resources r = getResources();
        if (r != null) {
            buttonColor = r.getColor(ColorRes.fbutton_default_color);
            normalColor = buttonColor;
            state2Color = buttonColor;
            this.state3Color = buttonColor;
            borderColor = buttonColor;
            shadowColor = r.getColor(ColorRes.fbutton_default_shadow_color);
            shadowHeight = r.getDimensionPixelSize(DimenRes.fbutton_default_shadow_height);
            cornerRadius = r.getDimensionPixelSize(DimenRes.fbutton_default_conner_radius);
            borderWidth = 1;
        }
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        int indexCount = -1;
        int index = -1;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.FButton);
        if (a != null) {
            indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                index = a.getIndex(i);
                if (index == StyleableRes.FButton_shadowEnabled) {
                    shadowEnabled = a.getBoolean(index, false);
                }
                if (index == StyleableRes.FButton_buttonState) {
                    // The state is only applied after the loop, so the state colours are known
                    // whatever the attribute order.
                    buttonState = a.getInt(index, 1);
                } else if (index == StyleableRes.FButton_buttonColor) {
                    normalColor = a.getColor(index, getResources().getColor(ColorRes.fbutton_default_color));
                    buttonColor = normalColor;
                } else if (index == StyleableRes.FButton_buttonState2Color) {
                    state2Color = a.getColor(index, getResources().getColor(ColorRes.fbutton_default_color));
                } else if (index == StyleableRes.FButton_buttonState3Color) {
                    state3Color = a.getColor(index, getResources().getColor(ColorRes.fbutton_default_color));
                } else if (index == StyleableRes.FButton_shadowColor) {
                    shadowColor = a.getColor(index, getResources().getColor(ColorRes.fbutton_default_shadow_color));
                    shadowDefined = true;
                } else if (index == StyleableRes.FButton_shadowHeight) {
                    shadowHeight = a.getDimensionPixelSize(index, getResources().getDimensionPixelSize(DimenRes.fbutton_default_shadow_height));
                } else if (index == StyleableRes.FButton_cornerRadius) {
                    cornerRadius = a.getDimensionPixelSize(index, getResources().getDimensionPixelSize(DimenRes.fbutton_default_conner_radius));
                } else if (index == StyleableRes.FButton_buttonHollow) {
                    hollowEnabled = a.getBoolean(index, false);
                } else if (index == StyleableRes.FButton_BorderColor) {
                    borderColor = a.getColor(index, this.buttonColor);
                    borderColorSet = true;
                } else if (index == StyleableRes.FButton_BorderWidth) {
                    borderWidth = a.getDimensionPixelSize(index,
                            getResources().getDimensionPixelSize(DimenRes.cpb_btn_stroke_width));
                }
            }
            a.recycle();
            // This may already build a background while the paddings are still zero.
            // onFinishInflate rebuilds it afterwards.
            setButtonState(buttonState);
            // Base paddings are kept separately because setPadding later adds shadowHeight. Only
            // explicit paddingLeft, Right, Top and Bottom are read, and they default to 0.
            a = context.obtainStyledAttributes(attrs,
                    new int[] { android.R.attr.paddingLeft, android.R.attr.paddingRight });
            if (a != null) {
                paddingLeft = a.getDimensionPixelSize(0, 0);
                paddingRight = a.getDimensionPixelSize(1, 0);
                a.recycle();
                a = context.obtainStyledAttributes(attrs,
                        new int[] { android.R.attr.paddingTop, android.R.attr.paddingBottom });
                if (a != null) {
                    paddingTop = a.getDimensionPixelSize(0, 0);
                    paddingBottom = a.getDimensionPixelSize(1, 0);
                    a.recycle();
                }
            }
        }

    }

    /**
     * Rebuilds both drawables from the current fields and reapplies padding. Every setter except
     * setShadowDefined calls this.
     */
    public void refreshAppearance() {

        int alpha = Color.alpha(buttonColor);
        float[] hsvColor = new float[3];
        Color.colorToHSV(buttonColor, hsvColor);
        // The derived shadow keeps hue, saturation and alpha with 80% of the brightness. For
        // example, a value of 1.0 becomes 0.8.
        hsvColor[2] = hsvColor[2] * 0.8f;

        if (!shadowDefined) {
            shadowColor = Color.HSVToColor(alpha, hsvColor);
        }

        if (this.isEnabled()) {

            /** Set Button according to the state **/
            if (shadowEnabled) {

                /** Override the background **/
                pressedDrawable = createLayerDrawable(cornerRadius, 0, buttonColor);
                // The pressed face has a transparent (0) shadow layer, while the released face
                // sits over the shadow colour.
                releasedDrawable = createLayerDrawable(cornerRadius, buttonColor, shadowColor);
            } else {
                // This overwrites the stored height, so the insets and padding lose the shadow
                // offset.
                shadowHeight = 0;

                if (hollowEnabled) {
                    pressedDrawable = createHollowDrawable(cornerRadius, shadowColor);
                    releasedDrawable = createHollowDrawable(cornerRadius, buttonColor);
                } else {
                    if (borderColorSet) {
                        pressedDrawable = createBorderDrawable(
                                cornerRadius, buttonColor, borderColor);
                        releasedDrawable = createBorderDrawable(
                                cornerRadius, buttonColor, borderColor);
                    } else {
                        // When pressed, the derived darker shadowColor becomes the face colour.
                        pressedDrawable = createLayerDrawable(cornerRadius, shadowColor, 0);
                        releasedDrawable = createLayerDrawable(cornerRadius, buttonColor, 0);
                    }
                }
            }
        } else {

            // Re-reading resets the brightness darkened above, so only saturation drops, to 25%.
            // The result replaces a derived shadowColor and is used for both states.
            Color.colorToHSV(buttonColor, hsvColor);
            hsvColor[1] = hsvColor[1] * 0.25f;
            int shadowColor = Color.HSVToColor(alpha, hsvColor);
            if (!shadowDefined) {
                this.shadowColor = shadowColor;
            }
            if (hollowEnabled) {
                pressedDrawable = createHollowDrawable(cornerRadius, shadowColor);
                releasedDrawable = createHollowDrawable(cornerRadius, shadowColor);
            } else {
                if (borderColorSet) {
                    pressedDrawable = createBorderDrawable(
                            cornerRadius, shadowColor, borderColor);
                    releasedDrawable = createBorderDrawable(
                            cornerRadius, shadowColor, borderColor);
                } else {
                    pressedDrawable = createLayerDrawable(cornerRadius, shadowColor, 0);
                    releasedDrawable = createLayerDrawable(cornerRadius, shadowColor, 0);
                }
            }
        }
        // After any refresh the released look shows, with shadowHeight added to the top and bottom
        // padding.
        setBackgroundCompat(releasedDrawable);
        setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight, paddingBottom + shadowHeight);
    }

    @SuppressLint("NewApi")
    private void setBackgroundCompat(Drawable drawable) {
        // A null drawable leaves the current background in place.
        if (drawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(drawable);
            } else {
                setBackgroundDrawable(drawable);
            }
        }

    }

    private LayerDrawable createLayerDrawable(int radius, int topColor, int shadowColor) {
        float[] outR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        RoundRectShape shape;
        ShapeDrawable shadowDrawable;
        RoundRectShape topshape;
        ShapeDrawable topDrawable;

        shape = new RoundRectShape(outR, null, null);
        shadowDrawable = new ShapeDrawable(shape);
        shadowDrawable.getPaint().setColor(shadowColor);

        topshape = new RoundRectShape(outR, null, null);
        topDrawable = new ShapeDrawable(topshape);
        topDrawable.getPaint().setColor(topColor);

        Drawable[] drawArray = new Drawable[] { shadowDrawable, topDrawable };
        LayerDrawable la = new LayerDrawable(drawArray);
        // The face is always inset shadowHeight from the bottom so the shadow shows below it. With
        // a 48 px height and a shadow of 4, the face covers 0 to 44 and the shadow 0 to 48, or 4
        // to 48 in the other branch.
        if (shadowEnabled && topColor != 0) {
            la.setLayerInset(0,0,0,0, 0);
        } else {
            la.setLayerInset(0, 0, shadowHeight, 0, 0);
        }

        la.setLayerInset(1, 0, 0, 0, shadowHeight);

        return la;
    }

    private GradientDrawable createBorderDrawable(
            int radius, int buttonColor, int borderColor) {
        // mutate keeps colour changes off other users of the shared resource. The cast requires
        // cpb_background to be a GradientDrawable.
        GradientDrawable btnDrawable = (GradientDrawable)
                getResources().getDrawable(
                        DrawableRes.cpb_background).mutate();
        btnDrawable.setColor(buttonColor);
        btnDrawable.setCornerRadius(radius);
        btnDrawable.setStroke(borderWidth, borderColor);
        return btnDrawable;
    }

    private GradientDrawable createHollowDrawable(int radius, int shadowColor) {
        GradientDrawable btnDrawable = (GradientDrawable)
                getResources().getDrawable(ResourceIds.DrawableRes
                        .cpb_background).mutate();
        // Transparent fill. The stroke width comes from cpb_btn_stroke_width, not from
        // borderWidth.
        btnDrawable.setColor(0x00000000);
        btnDrawable.setCornerRadius(radius);
        btnDrawable.setStroke(
                (int) getContext().getResources().getDimension(
                        DimenRes.cpb_btn_stroke_width), shadowColor);
        return btnDrawable;
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        // Toggling resets the height to 0, so call setShadowHeight afterwards to get a visible
        // shadow.
        setShadowHeight(0);
        refreshAppearance();
    }

    public void setButtonColor(int color) {
        // The same colour skips the rebuild.
        if (buttonColor != color) {
            buttonColor = color;
            refreshAppearance();
        }
    }

    public void setBorderColor(int color) {
        if (borderColor != color || !borderColorSet) {
            borderColor = color;
            borderColorSet = true;
            refreshAppearance();
        }
    }

    public void setButtonState(int state) {
        int btncolor = buttonColor;
        if (state == 1) {
            btncolor = normalColor;
        } else if (state == 2) {
            btncolor = state2Color;
        } else if (state == 3) {
            btncolor = state3Color;
        }
        setButtonColor(btncolor);

    }

    public void setShadowColor(int color) {
        shadowColor = color;
        shadowDefined = true;
        refreshAppearance();
    }

    /**
     * This does not refresh; it takes effect at the next rebuild. Clearing it lets the shadow be
     * re-derived from buttonColor.
     */
    public void setShadowDefined(boolean shadowDefined) {
        this.shadowDefined = shadowDefined;
    }

    public void setShadowHeight(int height) {
        shadowHeight = height;
        refreshAppearance();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        refreshAppearance();
    }

    public void setHollowEnabled(boolean enabled) {
        hollowEnabled = enabled;
        refreshAppearance();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshAppearance();
    }

    public int getButtonColor() {
        return buttonColor;
    }

    /**
     * Overrides TextView's text-shadow getter to return the button's shadow colour instead.
     */
    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowHeight() {
        return shadowHeight;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }
}
