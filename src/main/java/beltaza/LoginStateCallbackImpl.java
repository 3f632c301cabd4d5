/*
 * Receives calls on a LoginStateChangedCallbackWrapper stub and passes their payload to one
 * registered ResultCallback2. The stub picks a BundleHandler2 by method name;
 * METHOD_ON_STATE_CHANGED, the only one registered, runs onStateChanged.
 */
package beltaza;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LoginStateCallbackImpl implements CompleteCallback {

    private final Map<String, BundleHandler2> handlers = new HashMap<>();
    /**
     * Exposed through getStub(); serviceName is ignored and an unknown method name yields an empty
     * Bundle.
     */
    private final LoginStateChangedCallbackWrapper.Stub stub = new LoginStateChangedCallbackWrapper.Stub() {
        @Override
        public Bundle call(String methodName, String serviceName, Bundle args) throws RemoteException {
            BundleHandler2 r = LoginStateCallbackImpl.this.handlers.get(methodName);
            if (r != null) {
                return r.handle(args);
            }
            return new Bundle();
        }
    };
    private ResultCallback2 callbackable;

    public LoginStateCallbackImpl() {
        this.handlers.put("METHOD_ON_STATE_CHANGED", new BundleHandler2() {
            @Override
            public Bundle handle(Bundle bundle) {
                return LoginStateCallbackImpl.this.onStateChanged(bundle);
            }
        });
    }

    @Override
    public void deliver(ResultCallback2 completeCallback) {
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "LoginStateChangedCallbackImpl registerCallback callbackable:" + completeCallback);
        }
        // Only one listener is kept; a later call replaces it, and null stops forwarding.
        this.callbackable = completeCallback;
    }

    public LoginStateChangedCallbackWrapper.Stub getStub() {
        return this.stub;
    }

    public Bundle onStateChanged(Bundle bundle) {
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "LoginStateChangedCallbackImpl onStateChanged bundle:" + bundle);
        }
        // The payload is nested under KEY_ARGS_BUNDLE; if that key is absent the listener receives
        // null, and a null incoming bundle throws here.
        Bundle argsBundle = bundle.getBundle("KEY_ARGS_BUNDLE");
        if (this.callbackable != null) {
            this.callbackable.onResult(argsBundle);
        }
        return new Bundle();
    }
}
