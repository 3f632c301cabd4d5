/*
 * Forwards request results to the single registered ResultCallback2.
 */
package beltaza;

import android.os.Bundle;
import android.util.Log;

public class RequestCallbackImpl2 implements RequestCallback {
    /**
     * Only one callback is kept, so registering again replaces it.
     */
    private ResultCallback2 callback;

    @Override
    public void registerCallback(ResultCallback2 callback) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "MockRequestCallbackImpl registerCallback callbackable:"+callback);
        }
        this.callback = callback;
    }

    @Override
    public Bundle handleRequest(Bundle bundle) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "MockRequestCallbackImpl onRequestCallback bundle:"+bundle);
        }
        Bundle cb_bundle = bundle.getBundle("KEY_ARGS_BUNDLE");
        if(this.callback != null){
            callback.onResult(cb_bundle);
        }
        return new Bundle();
    }
}
