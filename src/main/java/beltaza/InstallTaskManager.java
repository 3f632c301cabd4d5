package beltaza;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall.AutoInstallView;

import java.util.List;

/**
 * Puts the auto-install panel over a screen and runs installs through it.
 */
public class InstallTaskManager {

    private ViewGroup root;
    private AutoInstallView installView;

    /**
     * The panel is added hidden, covering root.
     */
    public void attach(Activity activity, ViewGroup root) {
        this.root = root;
        installView = new AutoInstallView(activity);
        installView.setVisibility(View.INVISIBLE);
        root.addView(installView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void install(List<TemplateBase> items) {
        if (installView != null) {
            installView.setInstallTemplates(items);
            installView.start();
            installView.resume();
        }
    }

    public boolean isInstalling() {
        return installView != null && installView.getVisibility() == View.VISIBLE;
    }

    public void cancel() {
        if (isInstalling()) {
            installView.dismiss();
        }
    }

    public void release() {
        if (installView != null) {
            root.removeView(installView);
            installView = null;
        }
    }
}
