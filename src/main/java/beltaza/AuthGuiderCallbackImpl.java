/*
 * Receives incoming Binder calls through its stub and routes them by method key to a handler. The
 * one registered key unwraps the nested argument bundle and hands it to the ResultCallback2 set
 * through deliver. A later deliver replaces the earlier callback; calls arriving while none is set
 * are still answered but not passed on.
 */
package beltaza;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthGuiderCallbackImpl implements ResultCallback3{

    private final Map<String, BundleHandler2> handlers = new HashMap<>();

    private ResultCallback2 callback;

    /**
     * Unknown method keys are answered with an empty Bundle, never null.
     */
    private final IAuthGuiderCallbackWrapper.Stub stub = new IAuthGuiderCallbackWrapper.Stub() {
        @Override
        public Bundle call(String method, String name, Bundle bundle) throws RemoteException {

            Bundle bundleResult = new Bundle();

            BundleHandler2 bundleHandler = handlers.get(method);
            if (bundleHandler != null) {
                bundleResult = bundleHandler.handle(bundle);
            }

            return bundleResult;
        }
    };

    public IAuthGuiderCallbackWrapper.Stub getStub() {
        return stub;
    }

    public AuthGuiderCallbackImpl() {
        handlers.put("METHOD_ON_AUTHGUIDER_CALLBACK", new BundleHandler2() {

            @Override
            public Bundle handle(Bundle bundle) {
                return onAuthguiderCallback(bundle);
            }
        });
    }

    @Override
    public void deliver(ResultCallback2 callback) {
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "AuthGuiderCallbackImpl registerCallback callbackable:" + callback);
        }
        this.callback = callback;
    }

    public Bundle onAuthguiderCallback(Bundle bundle) {

        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "AuthGuiderCallbackImpl onAuthguiderCallback bundle:" + bundle);
        }

        // getBundle returns null when the key is absent, so the callback may receive null; the
        // outer bundle itself must not be null.
        Bundle newBundle = bundle.getBundle("KEY_ARGS_BUNDLE");
        if (callback != null) {
            callback.onResult(newBundle);
        }

        return new Bundle();
    }
}
