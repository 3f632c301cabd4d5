/*
 * Decides what a click on an app resource does. An ApkResInfo that UncompatibleAppDialog reports
 * as incompatible opens the compatibility dialog and returns without running the callback. Every
 * other resource, including null, runs the callback.
 */
package beltaza;

import android.content.Context;

import com.qihoo.appstore.rank.RankData;
import com.qihoo.modulation.download.view.dialog.AppCompatibleDialogHost;
import com.qihoo.modulation.download.view.dialog.BaseDialogActivity;
import com.qihoo.product.ApkResInfo;
import com.qihoo.product.BaseResInfo;

public class AppResHandler {
	public interface Callback {
		void execute();
	}
	
	public void handleAppClick(final Context context, final BaseResInfo resInfo, final Callback callback) {
        if (resInfo != null && resInfo instanceof ApkResInfo && UncompatibleAppDialog.isIncompatible((ApkResInfo)resInfo)) {
            BaseDialogActivity.start(new AppCompatibleDialogHost((ApkResInfo)resInfo));
            return;
        }

        if (context != null && resInfo instanceof RankData.RankApkResInfo && ((RankData.RankApkResInfo)resInfo).rankVisible) {
            // callback is dereferenced without a check, so it must be non-null whenever the dialog
            // path is not taken.
            callback.execute();
        } else {
            callback.execute();
        }
	}
}
