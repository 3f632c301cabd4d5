/*
 * Represents one app waiting to be installed: its app info, a resolver for its APK file, and flags
 * for backup data, install state and restore state. toJson and fromJson round-trip these under the
 * keys app_info, has_data, bInstall and bRestore. The install check asks PackageManager whether
 * the package is present at the same version code.
 */
package beltaza;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class NeedInstallItem
implements NeedInstallItemApi {

    private Context context = null;
    private AppInfo2 appInfo = null;
    private ApkFileResolver apkFile = null;
    private boolean hasData = false;
    private boolean installed = false;
    private boolean restored = false;

    public NeedInstallItem(Context context) {

        this.context = context;
        init();
    }

    /**
     * If a put throws, including on a null app info, the object is returned holding only the
     * fields written before it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_info", appInfo.toJSONObject());
            json.put("has_data", hasData);
            json.put("bInstall", installed);
            json.put("bRestore", restored);
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * app_info is read as a string and parsed again. setAppInfo also rebuilds the APK resolver. A
     * missing key stops parsing and leaves the remaining fields at their current values.
     */
    public void fromJson(JSONObject json) {

        if(json == null) {
            return;
        }
        try {
            String appStr = json.getString("app_info");
            appInfo = ApkFileResolver.parseAppInfo(new JSONObject(appStr));
            setAppInfo(appInfo);

            hasData = json.getBoolean("has_data");
            installed = json.getBoolean("bInstall");
            restored = json.getBoolean("bRestore");
        } catch (Exception e) {

        }

    }

    private void init() {

    }

    @Override
    public String getPackageName() {
        return appInfo == null ? null : appInfo.packageName;
    }

    @Override
    public String getApkPath() {
        return apkFile == null ? null : apkFile.getApkFile().getAbsolutePath();
    }

    @Override
    public boolean isInstalled() {
        // Rechecks the device on every call and overwrites whatever setInstalled or fromJson
        // stored.
        installed = isPackageInstalled(appInfo.packageName, appInfo.versionCode);
        return installed;
    }

    public void setAppInfo(AppInfo2 appInfo) {
        this.appInfo = appInfo;
        apkFile = new ApkFileResolver(context, appInfo);
    }

    public AppInfo2 getAppInfo() {
        return appInfo;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    /**
     * Installed means the package exists with exactly this versionCode: a stored 120 against a
     * device 121 gives false. A missing package makes getPackageInfo throw, which maps to false.
     */
    public boolean isPackageInstalled(String packageName, int versionCode) {
        boolean isInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();

            PackageInfo packageInfo = pm.getPackageInfo(packageName,PackageManager.GET_META_DATA);
            if(packageInfo!= null && packageInfo.versionCode == versionCode) {
                isInstalled = true;
            }

        } catch (Exception ex) {
            isInstalled = false;
        }

        return isInstalled;
    }

}
