/*
 * Builds filled, 1dp-bordered rectangle drawables with per-corner rounding; the uniform variant
 * passes one radius to all four corners of the general builder.
 */
package beltaza;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

    public static GradientDrawable createUniformRoundRect(int colorFill, int colorBorder, float cornerRadius) {
        return createRoundRect(colorFill, colorBorder, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    public static GradientDrawable createRoundRect(int colorFill, int colorBorder, float topLeftRadius,
                                                   float topRightRadius, float bottomLeftRadius,
                                                   float bottomRightRadius) {
        StateListDrawable stateListDrawable = new StateListDrawable();


        // GradientDrawable takes an x and a y radius per corner, ordered top-left, top-right,
        // bottom-right, bottom-left, so the parameters are written out of their declared order.
        float[] radius = new float[8];

        radius[0] = topLeftRadius;
        radius[1] = topLeftRadius;

        radius[2] = topRightRadius;
        radius[3] = topRightRadius;

        radius[4] = bottomRightRadius;
        radius[5] = bottomRightRadius;

        radius[6] = bottomLeftRadius;
        radius[7] = bottomLeftRadius;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorFill);
        gradientDrawable.setCornerRadii(radius);
        // The border width is 1dp converted to pixels for the current screen density.
        gradientDrawable.setStroke(DensityUtils.dpToPx(1.0f), colorBorder);
        stateListDrawable.addState(new int[]{}, gradientDrawable);

        return gradientDrawable;
    }
}
