/*
 * Answers whether a package is installed locally by sending a detail query and reading its integer
 * result. A null bundle or a result of -100 falls back to AppPackageManager, which gives 0 when
 * app info is found and -2 otherwise.
 */
package beltaza;

import android.os.Bundle;

public class LocalAppChecker {
    public static int queryLocalAppResult(String packageName, String versionCode, boolean matchVersion){
        Bundle params = new Bundle();
        params.putString("app_pkg", packageName);
        params.putString("app_ver_code", versionCode);
        params.putBoolean("KEY_MATCH_VERSION", matchVersion);
        Bundle resultData = QueryProviderHolder.queryDetail(params);
        int result;
        if(resultData != null){
            // A missing key reads as 0 under Bundle.getInt.
            result = resultData.getInt("KEY_LOCAL_APP_RESULT");
        }else{
            result = -100;
        }
        // -100: no answer from the query, fall back to the local app lookup
        if(result == -100){
            if(AppPackageManager.getInstance().queryAppInfo(packageName) != null){
                result = 0;
            }else{
                result = -2;
            }
        }
        return result;
    }
    /**
     * With matchVersion, only 0 and -3 count as success; without it, 0, 1 and -1 do.
     */
    public static boolean isInstallSuccess(int result, boolean matchVersion){
        if(matchVersion){
            return result == 0
                    || result == -3;
        }else{
            return result == 0
                    || result == 1
                    || result == -1;
        }
    }
    public static boolean isInstalled(int result){
        return  result == 1;
    }

    public static boolean isUninstalled(int result){
        return result == -1;
    }
}
