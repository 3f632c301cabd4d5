/*
 * Packs an app resource record and a referer into a Bundle and posts it on the event bus under the
 * history-version page's activity name; a null record posts nothing.
 */
package beltaza;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.product.ApkResInfo;

/**
 * 应用历史版本页启动器
 */
public class AppHistoryLauncher {
    public static void openHistoryVersion(Context context, ApkResInfo info, String referer) {
        if(info != null){
            Bundle bundle = new Bundle();
            bundle.putParcelable("apk_res_info", info);
            bundle.putString("url", referer);
            EventBusHolder.post("com.qihoo.appstore.appinfopage.history.AppHistoryVersionAtivity", bundle);
        }

    }
}
