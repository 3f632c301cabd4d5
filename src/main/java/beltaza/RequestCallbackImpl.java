/*
 * Receives calls on an IRequestCallbackWrapper stub and forwards each request result to one
 * registered ResultCallback2. Only METHOD_ON_REQUEST_CALLBACK is registered, and its handler runs
 * handleRequest, which callers can also reach directly through the RequestCallback interface.
 */
package beltaza;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class RequestCallbackImpl implements RequestCallback {

    private final Map<String, BundleHandler2> handlers = new HashMap<>();
    /**
     * Returned by getStub() for the remote side; serviceName is not used.
     */
    private final IRequestCallbackWrapper.Stub stub = new IRequestCallbackWrapper.Stub() {
        @Override
        public Bundle call(String methodName, String serviceName, Bundle args) throws RemoteException {
            // A method name with no handler gets an empty Bundle.
            BundleHandler2 handler = RequestCallbackImpl.this.handlers.get(methodName);
            if (handler != null) {
                return handler.handle(args);
            }
            return new Bundle();
        }
    };
    /**
     * Set by registerCallback; a later registration replaces it and null stops forwarding.
     */
    private ResultCallback2 callbackable;

    public RequestCallbackImpl() {
        this.handlers.put("METHOD_ON_REQUEST_CALLBACK", new BundleHandler2() {
            @Override
            public Bundle handle(Bundle bundle) {
                return RequestCallbackImpl.this.handleRequest(bundle);
            }
        });
    }

    @Override
    public Bundle handleRequest(Bundle bundle) {
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "RequestCallbackImpl onRequestCallback bundle:" + bundle);
        }
        // The listener receives the nested Bundle under KEY_ARGS_BUNDLE, or null if that key is
        // absent; a null incoming bundle throws here.
        Bundle argsBundle = bundle.getBundle("KEY_ARGS_BUNDLE");
        if (this.callbackable != null) {
            this.callbackable.onResult(argsBundle);
        }
        // Callers get a fresh empty Bundle whether or not a listener is set.
        return new Bundle();
    }

    public IRequestCallbackWrapper.Stub getStub() {
        return this.stub;
    }

    @Override
    public void registerCallback(ResultCallback2 completeCallback) {
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "RequestCallbackImpl registerCallback callbackable:" + completeCallback);
        }
        this.callbackable = completeCallback;
    }
}
