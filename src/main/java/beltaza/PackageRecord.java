/*
 * Reads an installed-package record from a Bundle and reports whether it has the package name and
 * version code it needs.
 */
package beltaza;

import android.os.Bundle;
import android.text.TextUtils;

public class PackageRecord {
    public String app_pkg_name;

    public String appVerCode;

    public String appName;

    public String appSignMd5;

    public String appPackageMd5;

    public boolean fromBundle(Bundle params) {
        if (params == null)
            return false;

        app_pkg_name = params.getString("app_pkg");
        // A missing app name becomes "" rather than null.
        appName = params.getString("app_name", "");
        appVerCode = params.getString("app_ver_code");
        appSignMd5 = params.getString("app_signmd5");
        appPackageMd5 = params.getString("app_packagemd5");
        // The fields are still assigned when this returns false.
        if (TextUtils.isEmpty(app_pkg_name) || TextUtils.isEmpty(appVerCode))
            return false;

        return true;
    }
}
