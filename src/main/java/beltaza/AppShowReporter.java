/*
 * Report task for APK items that carry a non-empty bind id: it passes the bind id, APK id and
 * download URL to the FirmSDKManager show callback, and it ignores every other template.
 */
package beltaza;

import android.text.TextUtils;

import com.ak.juhe.sdk.FirmSDKManager;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

/**
 * App 曝光三方通知
 */
public class AppShowReporter extends ReportTask {
    public AppShowReporter(TemplateBase base) {
        super(base);
    }

    @Override
    public void run() {
        if (base != null && base instanceof TemplateItemApk) {
            TemplateItemApk ta = (TemplateItemApk) base;
            if (!TextUtils.isEmpty(ta.item_attr_bindid)) {
                FirmSDKManager.getInstance().onAppShowed(ta.item_attr_bindid, ta.item_attr_apkid, ta.item_attr_down_url);
            }
        }
    }
}
