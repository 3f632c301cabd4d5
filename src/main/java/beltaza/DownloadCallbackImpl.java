/*
 * Receives Binder calls through its stub and routes them by method key. The only registered key
 * unwraps the nested argument bundle and passes it to the ResultCallback2 set through deliver. A
 * later deliver replaces the earlier callback, and while none is set the change is dropped but
 * still answered with an empty Bundle.
 */
package beltaza;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DownloadCallbackImpl implements EventCallback {

    private final Map<String, BundleHandler2> handlers = new HashMap<>();

    private ResultCallback2 callback;

    /**
     * Unknown method keys are answered with an empty Bundle, never null.
     */
    private final DownloadCallbackWrapper.DownloadCallbackWrapperStub stub = new DownloadCallbackWrapper.DownloadCallbackWrapperStub() {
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

    public DownloadCallbackWrapper.DownloadCallbackWrapperStub getStub() {
        return stub;
    }

    public DownloadCallbackImpl() {
        handlers.put("METHOD_ON_DOWNLOAD_CHANGED", new BundleHandler2() {

            @Override
            public Bundle handle(Bundle bundle) {
                return onDownloadChanged(bundle);
            }
        });

    }

    @Override
    public void deliver(ResultCallback2 callback) {
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadCallbackImpl registerCallback callbackable:" + callback);
        }
        this.callback = callback;
    }

    public Bundle onDownloadChanged(Bundle bundle) {

        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadCallbackImpl onRequestCallback bundle:" + bundle);
        }

        // getBundle returns null for a missing key, so the callback can receive null; the outer
        // bundle must be non-null.
        Bundle newBundle = bundle.getBundle("KEY_ARGS_BUNDLE");
        if(callback != null){
            callback.onResult(newBundle);
        }

        return new Bundle();
    }
}
