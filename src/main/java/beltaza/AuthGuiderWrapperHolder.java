/*
 * Static entry points that pass each Bundle to the assigned BundleHandler; impl must be set before
 * any call, or it throws NullPointerException.
 */
package beltaza;

import android.os.Bundle;

public class AuthGuiderWrapperHolder {

    public static BundleHandler impl;

    /**
     * Returns nothing; any result of the dispatch is dropped.
     */
    public static void jumptoPermissionGuid(Bundle bundle) {

        impl.dispatch(bundle);

    }

    public static Bundle isPermissionAdapted(Bundle bundle) {

        return impl.query(bundle);

    }

    public static Bundle isCanShowGuide(Bundle bundle) {

        return impl.fetch(bundle);

    }

    public static Bundle queryAuthStatus(Bundle bundle) {

        return impl.update(bundle);

    }
}
