/*
 * Shows short toasts on the main thread through one shared Toast. A new message replaces the text
 * of the toast already shown instead of queueing another one. The first call creates the Toast;
 * later calls only change its text and duration before show.
 */
package beltaza;

import android.content.Context;
import android.widget.Toast;

/**
 * show Toast utils
 */

public class ToastUtils {
    private static Toast sToast;

    public static void showToast(final Context context, final CharSequence charSequence) {
        showToastInternal(context, charSequence, Toast.LENGTH_SHORT);
    }

    private static void showToastInternal(final Context context, final CharSequence text, final int duration) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sToast == null) {
                    // Uses the application context, so the Toast kept in the static field holds no
                    // reference to the caller's context.
                    sToast = Toast.makeText(context.getApplicationContext(), text, duration);
                } else {
                    sToast.setDuration(duration);
                    sToast.setText(text);
                }
                sToast.show();
            }
        });
    }

    public static void showToastResId(Context context, int resId) {
        // getString runs on the calling thread, so the resource is resolved before the toast is
        // posted.
        showToastInternal(context, context.getString(resId), Toast.LENGTH_SHORT);
    }
}
