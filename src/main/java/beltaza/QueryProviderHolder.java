/*
 * Static facade that passes each Bundle to a fixed ModuleRouter method; the four query calls
 * return the router's reply and the two subscription calls return nothing.
 */
package beltaza;

import android.os.Bundle;

public class QueryProviderHolder {

    public static ModuleRouter impl;

    public static Bundle query(Bundle bundle) {

        return impl.open(bundle);

    }

    public static Bundle queryDetail(Bundle bundle) {

        return impl.resolve(bundle);

    }

    public static Bundle queryStatus(Bundle bundle) {

        return impl.create(bundle);

    }

    public static Bundle queryInfo(Bundle bundle) {

        return impl.find(bundle);

    }


    public static void subscribe(Bundle bundle) {

        impl.close(bundle);

    }

    public static void unsubscribe(Bundle bundle) {

        impl.release(bundle);

    }


}
