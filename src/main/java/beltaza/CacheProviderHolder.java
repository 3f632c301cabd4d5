/*
 * Static facade passing Bundles to the assigned RequestHandler, which must be set before either
 * call.
 */
package beltaza;

import android.os.Bundle;

public class CacheProviderHolder {

    public static RequestHandler impl;

    public static Bundle getCache(Bundle bundle) {

        return impl.request(bundle);

    }

    public static Bundle getCacheSize(Bundle bundle) {

        return impl.respond(bundle);

    }
}
