/*
 * Static facade whose four getters each pass the request Bundle to a different DataProvider method
 * and return its reply; impl must be assigned first.
 */
package beltaza;

import android.os.Bundle;

public class ExtraBundleProviderHolder {

    public static DataProvider impl;

    public static Bundle getExtras(Bundle bundle) {

        return impl.read(bundle);

    }

    public static Bundle getExtrasById(Bundle bundle) {

        return impl.write(bundle);

    }

    public static Bundle getExtrasByKey(Bundle bundle) {

        return impl.remove(bundle);

    }

    public static Bundle getExtrasByType(Bundle bundle) {

        return impl.lookup(bundle);

    }
}
