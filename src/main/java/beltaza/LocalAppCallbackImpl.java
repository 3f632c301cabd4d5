/*
 * Receives package change events from another process and repacks them for a local listener. The
 * binder stub dispatches by name, and "METHOD_ON_PACKAGE_CHANGED" is the only entry. Its handler
 * reads status, package name and version code from the flat incoming Bundle and copies them under
 * new keys into a fresh Bundle for the listener set through deliver.
 */
package beltaza;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocalAppCallbackImpl implements ProgressCallback {

    private final Map<String, BundleHandler2> callbacks = new HashMap<>();
    private ResultCallback2 callbackable;

    private final LocalAppCallbackWrapper.Stub binderCallback = new LocalAppCallbackWrapper.Stub() {
        @Override
        public Bundle call(String name, String wrapperName, Bundle bundle) throws RemoteException {
            // A name with no handler is answered with an empty Bundle, and the listener is not
            // called.
            BundleHandler2 callback = callbacks.get(name);
            if (callback != null) {
                return callback.handle(bundle);
            }
            return new Bundle();
        }
    };

    public LocalAppCallbackWrapper.Stub getBinderCallback() {
        return binderCallback;
    }

    public LocalAppCallbackImpl() {
        callbacks.put("METHOD_ON_PACKAGE_CHANGED", new BundleHandler2() {
            @Override
            public Bundle handle(Bundle bundle) {
                return onPackageChanged(bundle);
            }
        });
    }

    @Override
    public void deliver(ResultCallback2 callback) {
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "LocalAppCallbackImpl registerCallback callbackable:" + callback);
        }
        // Only one listener is kept; a later deliver call replaces it.
        this.callbackable = callback;
    }

    public Bundle onPackageChanged(Bundle bundle) {
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "LocalAppCallbackImpl onPackageChanged bundle:" + bundle);
        }
        // getInt gives 0 and getString gives null for a missing key, so an incomplete event still
        // reaches the listener with those defaults.
        int status = bundle.getInt("KEY_ARGS_STATUS");
        String packageName = bundle.getString("KEY_ARGS_PKGNAME");
        int versionCode = bundle.getInt("KEY_ARGS_VERSION_CODE");
        // Keys are renamed on the way: KEY_ARGS_STATUS becomes key_status, KEY_ARGS_PKGNAME
        // becomes key_pkg, and KEY_ARGS_VERSION_CODE becomes key_ver_code. For example, version
        // code 120 arrives at the listener as key_ver_code=120.
        Bundle data = new Bundle();
        data.putInt("key_status", status);
        data.putString("key_pkg", packageName);
        data.putInt("key_ver_code", versionCode);
        if (callbackable != null) {
            callbackable.onResult(data);
        }
        // The remote side gets an empty reply; the data goes only to the listener.
        return new Bundle();
    }

}
