/*
 * Lets callers register a ResultCallback2 and send request Bundles to the assigned
 * RequestCallback, returning its reply unchanged.
 */
package beltaza;

import android.os.Bundle;

public class ResultWatcherHolder {

    public static RequestCallback impl;

    public static void registerCallback(ResultCallback2 callbackable){
        impl.registerCallback(callbackable);
    }

    public static Bundle watch(Bundle bundle) {

        Bundle bundleResult = impl.handleRequest(bundle);

        return bundleResult;

    }
}
