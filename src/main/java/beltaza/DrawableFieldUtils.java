/*
 * Writes a Drawable into a target object's "mDrawable" field by reflection. The Field is found on
 * the first non-null target and then cached, so later calls skip the lookup and expect targets of
 * the same class hierarchy.
 */
package beltaza;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

public class DrawableFieldUtils {
    private static Field sDrawableField;

    public static boolean setDrawableField(Object target, Drawable val) {
        boolean result = false;
        if (target != null) {
            // The lookup repeats on every call until it finds a field, so a target without the
            // field costs a hierarchy walk each time.
            if (sDrawableField == null) {
                sDrawableField = ReflectUtils2.findField(target, "mDrawable");
                if (sDrawableField != null) {
                    sDrawableField.setAccessible(true);
                }
            }
            if (sDrawableField != null) {
                try {
                    sDrawableField.set(target, val);
                } catch (SecurityException | IllegalArgumentException | IllegalAccessException e) {
                    if (DebugLog.isEnabled()) {
                        e.printStackTrace();
                    }
                }
                // The result is true whenever a field was found, whether or not the set call
                // succeeded.
                result = true;
            }
        }
        return result;
    }
}
