/*
 * Static facade over the assigned ConfigAccessor for reporting actions, reading and writing string
 * values, applying Bundles, and reading account and token strings. Each call forwards its
 * arguments as given, and impl must be set before use.
 */
package beltaza;

import android.os.Bundle;

public class SettingsStoreHolder {

    public static ConfigAccessor impl;

    public static void report(String action, Bundle extras, int type) {

        impl.report(action, extras, type);

    }

    /**
     * The key goes to the accessor's setUserId, not to a removal method.
     */
    public static void removeKey(String key) {

        impl.setUserId(key);

    }

    public static void putString(String key, String defValue) {

        impl.putValue(key, defValue);

    }

    public static String getAccount() {

        return impl.getUserId();

    }

    public static String getToken() {

        return impl.getToken();
    }

    public static void saveBundle(Bundle bundle) {

        impl.applyConfig(bundle);

    }

    public static void loadBundle(Bundle bundle) {

        impl.applyExtras(bundle);

    }

    public static boolean isEnabled() {

        return impl.isEnabled();

    }

    public static String getStringValue(String key) {

        return impl.getValue(key);

    }

    public static String getStringWithDefault(String key, String defValue) {

        return impl.getValueOrDefault(key, defValue);

    }
}
