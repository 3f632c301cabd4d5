/*
 * Receives calls from another process through a binder stub and hands their arguments to one local
 * listener. The stub looks up the incoming name in a map filled in the constructor, where
 * "METHOD_ON_HUANJI_CALLBACK" is the only entry; its handler unwraps the nested "KEY_ARGS_BUNDLE"
 * and passes it to the listener set by deliver. Until deliver runs, calls are still answered but
 * their arguments are dropped.
 */
package beltaza;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthGuiderCallbackImpl2 implements StateCallback {

    private final Map<String, BundleHandler2> callbacks = new HashMap<>();
    private ResultCallback2 callbackable;

    private final IHuanjiCallbackWrapper.Stub binderCallback = new IHuanjiCallbackWrapper.Stub() {
        @Override
        public Bundle invoke(String name, String wrapperName, Bundle bundle)
                throws RemoteException {
            // A name with no handler is answered with an empty Bundle and no listener call.
            BundleHandler2 callback = callbacks.get(name);
            if (callback != null) {
                return callback.handle(bundle);
            }
            return new Bundle();
        }
    };

    public IHuanjiCallbackWrapper.Stub getBinderCallback() {
        return binderCallback;
    }

    public AuthGuiderCallbackImpl2() {
        callbacks.put("METHOD_ON_HUANJI_CALLBACK", new BundleHandler2() {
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
        // Only one listener is kept; a later deliver call replaces it, and passing null stops
        // delivery.
        this.callbackable = callback;
    }

    public Bundle onAuthguiderCallback(Bundle bundle) {
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "AuthGuiderCallbackImpl onAuthguiderCallback bundle:" + bundle);
        }
        // getBundle gives null when the sender put nothing under this key, and the listener then
        // receives that null.
        Bundle argsBundle = bundle.getBundle("KEY_ARGS_BUNDLE");
        if (callbackable != null) {
            callbackable.onResult(argsBundle);
        }
        return new Bundle();
    }

}
