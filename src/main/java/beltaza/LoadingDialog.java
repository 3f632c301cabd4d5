/*
 * Loading dialog with a message line and an icon spun endlessly around its centre. The spin starts
 * as soon as the dialog is built and stops on each dismiss. Back is consumed: it does nothing
 * unless the dialog's context is SendChooseDataActivity, in which case it dismisses the dialog and
 * finishes that activity.
 */
package beltaza;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.SendChooseDataActivity;

public class LoadingDialog extends Dialog {

    private Context context = null;
    private ImageView iconView = null;
    private TextView textView = null;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_loading);
        iconView = (ImageView) findViewById(R.id.iv_dlg_loading_icon);
        textView = (TextView) findViewById(R.id.tv_dlg_loading);
        startLoadingAnimation();
    }

    /**
     * The spin is started only by the constructor, so a dialog shown again after dismiss stays
     * still until startLoadingAnimation is called again.
     */
    @Override
    public void dismiss() {

        // 停止进度动画
        stopLoadingAnimation();

        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Starts true, so Back is reported as handled in every case, including when the context is
        // some other activity and nothing happens.
        boolean result = true;

        switch (keyCode) {
            //监听back键
            case KeyEvent.KEYCODE_BACK:
                if (context != null) {
                    if (context instanceof SendChooseDataActivity) {
                        dismiss();
                        ((SendChooseDataActivity) context).finish();
                    }
                }
                break;

            default:
                // Every key other than Back gets the default Dialog handling.
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * 启动进度动画
     */
    public void startLoadingAnimation() {

        // 背景图片
        iconView.setBackgroundResource(R.drawable.icon_loading);

        // 旋转动画
        RotateAnimation roate = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        // A 1000 ms turn from 0 to 360° with a linear interpolator and infinite restart gives one
        // even turn per second until clearAnimation.
        roate.setDuration(1000);
        roate.setRepeatMode(RotateAnimation.RESTART);
        roate.setRepeatCount(RotateAnimation.INFINITE);
        roate.setInterpolator(new LinearInterpolator());
        iconView.startAnimation(roate);
    }

    /**
     * 停止进度动画
     */
    public void stopLoadingAnimation() {

        iconView.clearAnimation();
    }

    public void setMessage(String dlgMsg) {

        textView.setText(dlgMsg);
    }
}
