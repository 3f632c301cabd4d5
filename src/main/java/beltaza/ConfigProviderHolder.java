/*
 * Passes a request Bundle to the assigned Invoker and returns its reply.
 */
package beltaza;

import android.os.Bundle;

public class ConfigProviderHolder {

    public static Invoker impl;

    public static Bundle getConfig(Bundle bundle) {

        return impl.execute(bundle);

    }
}
