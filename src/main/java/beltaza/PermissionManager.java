package beltaza;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The data permissions by type (2 SMS, 3 contacts, 4 call log, 6 phone state): whether each is
 * granted, and the result the user gave in the permission guide, kept across starts (2: went
 * through it). The guide itself is the host's, reached through AuthGuiderWrapperHolder; its
 * answers come back through onResult.
 */
public class PermissionManager implements ResultCallback2 {

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final PermissionManager instance = new PermissionManager();
    }

    /**
     * Whether the permission guide can lead the user to this permission.
     */
    public boolean hasPermission(int type) {
        Bundle result = AuthGuiderWrapperHolder.isPermissionAdapted(args(type));
        return result != null && result.getBoolean("KEY_RETURN_RESULT");
    }

    /**
     * Records that the user went through the guide for this permission and opens the guide.
     */
    public void requestPermission(int type) {
        setResult(type, 2);
        AuthGuiderWrapperHolder.jumptoPermissionGuid(args(type));
    }

    public int getPermissionResult(int type) {
        return prefs().getInt(String.valueOf(type), 0);
    }

    /**
     * Granted on the phone, or gone through in the guide.
     */
    public boolean checkPermissionResult(int type) {
        String permission = null;
        switch (type) {
            case 2:
                permission = Manifest.permission.READ_SMS;
                break;
            case 3:
                permission = Manifest.permission.READ_CONTACTS;
                break;
            case 4:
                permission = Manifest.permission.READ_CALL_LOG;
                break;
            case 6:
                permission = Manifest.permission.READ_PHONE_STATE;
                break;
        }
        if (permission != null && AppContext.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return getPermissionResult(type) == 2;
    }

    /**
     * The guide's answer: KEY_PERMISSION_TYPE and KEY_PERMISSION_RESULT.
     */
    @Override
    public void onResult(Bundle bundle) {
        if (bundle != null && bundle.containsKey("KEY_PERMISSION_TYPE")) {
            setResult(bundle.getInt("KEY_PERMISSION_TYPE"), bundle.getInt("KEY_PERMISSION_RESULT"));
        }
    }

    private void setResult(int type, int result) {
        prefs().edit().putInt(String.valueOf(type), result).apply();
    }

    private static Bundle args(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_PERMISSION_TYPE", type);
        return bundle;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("permission_result", Context.MODE_PRIVATE);
    }
}
