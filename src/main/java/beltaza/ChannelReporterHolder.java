/*
 * Static facade forwarding report Bundles to the assigned AsyncRequestWrapper; all three calls
 * return nothing, and impl must be set first.
 */
package beltaza;

import android.os.Bundle;

public class ChannelReporterHolder {

    public static AsyncRequestWrapper impl;

    public static void reportChannel(Bundle bundle) {

        impl.asyncRequest(bundle);

    }

    public static void reportStatus(Bundle bundle) {

        impl.asyncForceCacheRequest(bundle);

    }


    public static void reportChannelError(Bundle bundle) {

        impl.release(bundle);

    }


}
