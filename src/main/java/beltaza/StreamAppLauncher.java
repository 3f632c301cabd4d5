/*
 * Posts the app id, plus extras only when non-empty, on the event bus addressed by a package and
 * an activity name.
 */
package beltaza;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 流应用启动器
 */
public class StreamAppLauncher {
    public static void launchStreamApp(Context context, String appid, String extras) {
        Bundle bundle = new Bundle();
        bundle.putString("appid", appid);
        if (!TextUtils.isEmpty(extras)) {
            bundle.putString("extras", extras);
        }
        EventBusHolder.post("io.dcloud.streamapp","io.dcloud.appstream.StreamAppListActivity", bundle);
    }
}
