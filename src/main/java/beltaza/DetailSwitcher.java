/*
 * Routes a request to open an app's detail page. switchToDetail stores the package name in both a
 * parameter bundle and the extras bundle, then strips Parcelable values from the extras. It reads
 * detailPageStyle from an extraInfo JSON string and, based on that style, either posts the
 * parameters to one of two activities through EventBusHolder or starts a web-based third-app
 * activity directly. Any exception, including malformed JSON or the debug-mode Parcelable check,
 * is caught and logged, so callers never see a failure.
 */
package beltaza;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailSwitcher {
    private static final String TAG = DetailSwitcher.class.getSimpleName();
    public static void switchToDetail(Context context, String packageName, Bundle appInfoExt) {
        try {
            if (context != null && !TextUtils.isEmpty(packageName)) {
                Bundle params = new Bundle();
                params.putString("KEY_START_APP_INFO_PACKAGENAME",
                        packageName);

                // A null extras bundle is replaced so the package name can always be stored. A
                // non-null one is changed in place, so the caller's bundle is modified too.
                if (null == appInfoExt) {
                    appInfoExt = new Bundle();
                }
                appInfoExt.putString("KEY_START_APP_INFO_PACKAGENAME",
                        packageName);

                // This runs before the extras are nested into params. In debug builds a Parcelable
                // value throws here, and no page opens.
                removeParcelables(appInfoExt);

                params.putBundle("KEY_START_APP_INFO_EXT", appInfoExt);

                // Style 0 applies when extraInfo is absent or has no detailPageStyle, because
                // optInt returns 0 for a missing or non-numeric key.
                int detailPageStyle = 0;
                if (!TextUtils.isEmpty(appInfoExt.getString("extraInfo"))) {
                    JSONObject extraInfoObject = new JSONObject(appInfoExt.getString("extraInfo"));
                    detailPageStyle = extraInfoObject.optInt("detailPageStyle");
                }
                // Styles 0 and 1 go to AppInfoActivity, 7 to the third-app page, and 2 to 6 and 8
                // to AppInfoVideoTopActivity. Any other value opens nothing.
                if (detailPageStyle == 0 || detailPageStyle == 1) {
                    EventBusHolder.post(
                            "com.qihoo360.mobilesafe.recommend",
                            "com.qihoo.appstore.appinfopage.AppInfoActivity", params);
                }

                if (detailPageStyle == 7) {
                    openThirdAppDetail(context, appInfoExt);
                }

                if(detailPageStyle == 2
                        || detailPageStyle == 3
                        || detailPageStyle == 4
                        || detailPageStyle == 5
                        || detailPageStyle == 6 || detailPageStyle == 8){
                    EventBusHolder.post(
                            "com.qihoo360.mobilesafe.recommend",
                            "com.qihoo.appstore.appinfopage.AppInfoVideoTopActivity", params);
                }
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, "switchToDetail", e);
        }
    }

    /**
     * Starts ThirdAppActivity with a URL built from serverId, with the stat channel appended as
     * webpg. It returns without starting anything when serverId is empty. bundle must be non-null.
     * FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-activity context.
     */
    public static void openThirdAppDetail(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.qihoo.appstore.webview.ThirdAppActivity"));
        intent.putExtra("Index", 24);

        String serverId = bundle.getString("serverId");
        if (TextUtils.isEmpty(serverId)) {
            return;
        }
        if (TextUtils.isEmpty(serverId)) {
            serverId = "";
        }
        StringBuilder sb = new StringBuilder(UrlHelper.getThirdAppUrl(serverId));
        sb.append("&webpg=").append(StatHelper.getStatChannel());
        String url = sb.toString();

        intent.putExtra("url", url);
        intent.putExtra("KEY_IS_THIRD_APP", true);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Walks nested bundles depth first. In debug builds any Parcelable aborts with an exception;
     * otherwise those keys are removed. A Bundle is itself Parcelable, so it is tested first,
     * which makes nested bundles be recursed into rather than removed.
     */
    private static void removeParcelables(Bundle appInfoExt) throws Exception{
        // iterate over a copy, keys may be removed below
        for(String key : new ArrayList<String>(appInfoExt.keySet())){
            if(appInfoExt.get(key) instanceof Bundle){
                removeParcelables(appInfoExt.getBundle(key));
            }else if(appInfoExt.get(key) instanceof Parcelable){
                if (DebugLog.isDebug()){
                    throw new Exception("switchToDetail fail !!! bundle has Parcelable");
                }else {
                    appInfoExt.remove(key);
                }
            }
        }
    }
}
