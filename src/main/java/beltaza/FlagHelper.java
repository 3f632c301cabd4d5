/*
 * Forwards flag checks and requests to the PermissionManager singleton; isFlagSet is true only
 * when the stored result equals 2.
 */
package beltaza;

import android.content.Context;

public class FlagHelper {

    public FlagHelper(Context context) {

    }

    public boolean isFlagEnabled(int flag) {
        return PermissionManager.getInstance().checkPermissionResult(flag);
    }

    public boolean isFlagSet(int flag) {
        return PermissionManager.getInstance().getPermissionResult(flag) == 2;
    }

    public void setFlag(int flag) {
        PermissionManager.getInstance().requestPermission(flag);
    }

}
