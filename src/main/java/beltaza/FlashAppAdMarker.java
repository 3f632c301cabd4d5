package beltaza;

import java.util.List;

/**
 * Marks the apps to send that the store offers (LocalApkAdManager's query of the local apps):
 * they go over as "flash" apps, without their APK, and the new phone downloads them from the
 * store (DataSender and RecoverStore read AppInfo2.onlyFlash).
 */
public class FlashAppAdMarker {
    public static void markFlashApps() {
        List<AppInfo2> apps = TransferFacade.getInstance().getDataSource().getAppList();
        if (apps == null) {
            return;
        }
        for (AppInfo2 app : apps) {
            app.onlyFlash = LocalApkAdManager.getInstance().isAdPackage(app.packageName);
        }
    }
}
