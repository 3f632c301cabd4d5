/*
 * Calls Window's non-public setCloseOnTouchOutsideIfNotSet by reflection on the wrapped window
 * with the given flag; if finding or calling it fails, the exception is printed and ignored.
 */
package beltaza;

import android.view.Window;

import java.lang.reflect.Method;

public class TouchOutsideHelper {

    private Window window;

    public TouchOutsideHelper(Window window) {
        this.window = window;
    }

    public void setCloseOnTouchOutside(boolean close) {
        try {

            Method setCloseOnReflex = Window.class.getDeclaredMethod("setCloseOnTouchOutsideIfNotSet", boolean.class);
            setCloseOnReflex.invoke(window, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
