/*
 * Parses a color string with Color.parseColor and returns the default when parsing throws for any
 * reason, such as a null or malformed string.
 */
package beltaza;

import android.graphics.Color;

public class ColorUtils {
    public static int parseColorOr(String colorString, int defaultColor) {
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {

        }
        return defaultColor;
    }
}
