/*
 * Reads the micro_app_type_3_switcher preference flag, and launches a micro app by posting its
 * launch target with an empty Bundle as a sticky event.
 */
package beltaza;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.product.ApkResInfo;

public class MicroAppHelper {

    public static boolean isMicroAppEnabled() {
        return PreferenceAccessHolder.getBoolean("micro_app_type_3_switcher", false, false, null);
    }

    public static void launchMicroApp(Context context, ApkResInfo info, String from) {
        Bundle extras = new Bundle();
        // info must be non-null, since its launchTarget is read without a check.
        EventBusHolder.postSticky(info.launchTarget, extras);
    }
}
