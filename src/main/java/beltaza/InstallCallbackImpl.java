/*
 * Receives install change events from another process through a binder stub and relays their
 * arguments to one local listener. The stub dispatches by incoming name through a map with one
 * entry, "METHOD_ON_INSTALL_CHANGED", whose handler pulls out the nested "KEY_ARGS_BUNDLE".
 * getBinderCallback exposes the stub, and deliver sets the listener that receives the arguments.
 */
package beltaza;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class InstallCallbackImpl implements ErrorCallback {

    private final Map<String, BundleHandler2> callbacks = new HashMap<>();
    private ResultCallback2 callbackable;

    private final InstallCallbackWrapper.Stub binderCallback = new InstallCallbackWrapper.Stub() {
        @Override
        public Bundle call(String name, String wrapperName, Bundle bundle) throws RemoteException {
            // A name with no handler gets an empty Bundle, and the listener is not called.
            BundleHandler2 callback = callbacks.get(name);
            if (callback != null) {
                return callback.handle(bundle);
            }
            return new Bundle();
        }
    };

    public InstallCallbackWrapper.Stub getBinderCallback() {
        return binderCallback;
    }

    public InstallCallbackImpl() {
        callbacks.put("METHOD_ON_INSTALL_CHANGED", new BundleHandler2() {
            @Override
            public Bundle handle(Bundle bundle) {
                return onInstallChanged(bundle);
            }
        });
    }

    @Override
    public void deliver(ResultCallback2 callback) {
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "InstallCallbackImpl registerCallback callbackable:" + callback);
        }
        // Only one listener is kept; a later deliver call replaces it.
        this.callbackable = callback;
    }

    public Bundle onInstallChanged(Bundle bundle) {
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "InstallCallbackImpl onInstallChanged bundle:" + bundle);
        }
        // Null when the sender put no nested bundle under this key; the listener then receives
        // null.
        Bundle argsBundle = bundle.getBundle("KEY_ARGS_BUNDLE");
        if (callbackable != null) {
            callbackable.onResult(argsBundle);
        }
        // The reply to the remote side is always empty; the event data goes only to the listener.
        return new Bundle();
    }
}
