/*
 * Wraps an Android Dialog around an AlertController that owns the alert's layout, title, message,
 * buttons and key handling. The nested Builder collects settings in AlertController.AlertParams
 * under a themed context, creates the dialog, applies the params to its controller, then wires the
 * cancel and key listeners. Most dialog methods forward to the controller: onCreate installs its
 * content, onStart resets its click flag, and key events reach it before the Dialog defaults. Both
 * show variants stretch the window to full width at the bottom with a shared animation style, but
 * only show() also runs the controller's entrance animation.
 */
package beltaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.widget.dialog.AlertController;

import java.lang.reflect.Field;

public class AlertDialog extends Dialog implements DialogInterface {

    /**
     * Kept so dismiss() can tell whether the owning Activity is finishing.
     */
    private Context context;

    public AlertDialog(Context context) {
        // The private constructor passes this id through getThemeId again, which gives the same
        // internal alert theme either way.
        this(context, getThemeId(context, 0));
        this.context = context;
    }

    private AlertDialog(Context context, int themeResId) {
        super(context, getThemeId(context, themeResId));
        this.context = context;
        // Dialog's constructor has already created the window by this point, so the controller
        // receives a non-null Window.
        alertController = new AlertController(getContext(), this, getWindow());
    }

    /**
     * Ignores both arguments and always looks up the same internal style name; a failed lookup
     * yields 0, which Dialog replaces with the default dialog theme.
     */
    static int getThemeId(Context context, int themeId) {
        return getInternalStyleId("Theme_DeviceDefault_Light_Dialog_Alert");
    }

    /**
     * Reads a public static int field of the hidden com.android.internal.R$style class by
     * reflection, going through toString and parseInt; any exception is printed and 0 is returned.
     */
    private static int getInternalStyleId(String name) {
        int result = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$style");
            Field field = clazz.getField(name);
            result = Integer.parseInt(field.get(clazz).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Updates both the Dialog window title and the controller's own title view.
        alertController.setTitle(title);
    }

    /**
     * Only toggles the controller's close button; Dialog's own canceled-on-touch-outside setting
     * is not touched.
     */
    public void setCancelOnTouchOutside(boolean cancel) {
        alertController.setCloseButtonVisible(cancel);
    }

    public void setMessage(CharSequence title) {
        alertController.setMessage(title);
    }

    /**
     * 所在Activity正在结束时不执行dismiss
     */
    @Override
    public void dismiss() {
        // Contexts that are not Activities always dismiss; only an Activity that is finishing
        // skips the call.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate, which installs the controller content, before the window
        // attributes below are changed.
        super.show();
        Window window = getWindow();
        window.setWindowAnimations(R.style.common_dialog_anim_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        Point screenSize = getScreenSize(window.getWindowManager());
        if (screenSize.y > screenSize.x) {
            window.setAttributes(lp);
        }
        // Anchors the full-width, content-height window to the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        // The entrance animation runs only on API 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            alertController.startEntranceAnimation();
        }
    }

    /**
     * Same window setup as show(), but the controller's entrance animation is never started.
     */
    public void showWithoutAlertLayout() {
        super.show();
        Window window = getWindow();
        window.setWindowAnimations(R.style.common_dialog_anim_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        Point screenSize = getScreenSize(window.getWindowManager());
        if (screenSize.y > screenSize.x) {
            window.setAttributes(lp);
        }
        window.setGravity(Gravity.BOTTOM);
    }

    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        alertController.setButton(whichButton, text, listener, null);
    }

    /**
     * Assigned in the private constructor, so every instance has a controller before onCreate or
     * any setter runs.
     */
    protected AlertController alertController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertController.installContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on every start, so the flag only reflects clicks made during the current
        // showing.
        alertController.buttonClicked = false;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Turning cancelable off also hides the controller's close button; turning it back on does
        // not show the button again.
        if (!flag)
            setCancelOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the first chance at the key; returning true consumes it and skips
        // the Dialog handling.
        if (alertController.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (alertController.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * On API 17+ getRealSize reports the full display, including system decorations; older
     * versions use getWidth/getHeight. If anything throws, the failure is logged and a (0, 0)
     * point is returned.
     */
    @SuppressLint("NewApi")
    public static Point getScreenSize(WindowManager wm) {
        // 获取屏幕的高度信息，需要使用Point对象接收
        Point point = new Point();
        try {
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(point);
            } else {
                point.y = display.getHeight();
                point.x = display.getWidth();
            }
        } catch (Throwable t) {
            TransferLog.logDebug("YL_AlertDialog", "getScreenHeightWidth failed(Throwable): " + t.getMessage());
        }
        return point;
    }

    public static class Builder {
        protected final AlertController.AlertParams params;
        protected int theme;

        public Builder(Context context, int theme) {
            // The wrapper uses the theme from getThemeId, so the theme argument only ends up
            // stored in the field below.
            params = new AlertController.AlertParams(new ContextThemeWrapper(context, getThemeId(context, theme)));
            this.theme = theme;
        }

        public Builder setCustomView(View view) {
            params.customView = view;
            // Marks the custom view as unpadded for the controller.
            params.customPadded = false;
            return this;
        }

        public AlertDialog create() {
            // Built from params.context, which is the themed wrapper created in the Builder
            // constructor.
            final AlertDialog dialog = new AlertDialog(params.context);
            params.apply(dialog.alertController);
            dialog.setCancelable(params.cancelable);
            // A cancelable dialog also cancels on outside touches; a non-cancelable one has its
            // close button hidden by setCancelable.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.cancelListener);
            // A key listener is installed only when one was supplied.
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

    }
}
