/*
 * Receives network-change calls on an INetStatusCallbackWrapper stub and reports connectivity to
 * one registered ResultCallback2. The stub dispatches by method name to METHOD_ON_NET_CHANGED,
 * whose handler runs onNetChanged to translate the incoming key into the one the listener reads.
 */
package beltaza;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NetStatusCallbackImpl implements CancelCallback {

    private final Map<String, BundleHandler2> handlers = new HashMap<>();
    /**
     * Exposed through getStub(); serviceName is ignored and unknown method names get an empty
     * Bundle.
     */
    private final INetStatusCallbackWrapper.Stub stub = new INetStatusCallbackWrapper.Stub() {
        @Override
        public Bundle call(String methodName, String serviceName, Bundle args) throws RemoteException {
            BundleHandler2 handler = NetStatusCallbackImpl.this.handlers.get(methodName);
            if (handler != null) {
                return handler.handle(args);
            }
            return new Bundle();
        }
    };
    private ResultCallback2 callbackable;

    public NetStatusCallbackImpl() {
        this.handlers.put("METHOD_ON_NET_CHANGED", new BundleHandler2() {
            @Override
            public Bundle handle(Bundle bundle) {
                return NetStatusCallbackImpl.this.onNetChanged(bundle);
            }
        });
    }

    @Override
    public void deliver(ResultCallback2 completeCallback) {
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "NetStatusCallbackImpl registerCallback callbackable:" + completeCallback);
        }
        this.callbackable = completeCallback;
    }

    public INetStatusCallbackWrapper.Stub getStub() {
        return this.stub;
    }

    public Bundle onNetChanged(Bundle bundle) {
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "NetStatusCallbackImpl onNetChanged bundle:" + bundle);
        }
        // Bundle.getBoolean returns false when the key is absent, so a missing flag reports not
        // connected; for example KEY_ARGS_IS_CONNECTED=true becomes key_available=true in a new
        // Bundle.
        boolean connected = bundle.getBoolean("KEY_ARGS_IS_CONNECTED");
        Bundle result = new Bundle();
        result.putBoolean("key_available", connected);
        if (this.callbackable != null) {
            this.callbackable.onResult(result);
        }
        // The reply to the caller is empty whether or not a listener is set.
        return new Bundle();
    }
}
