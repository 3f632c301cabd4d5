/*
 * Config and identity contract: an enabled flag, string key-value lookups with defaults, bulk
 * updates from Bundles, levelled event reports, and the token and user id.
 */
package beltaza;

import android.os.Bundle;

public interface ConfigAccessor {
    boolean isEnabled();

    void applyExtras(Bundle extras);

    String getValue(String key);

    void putValue(String key, String value);

    String getValueOrDefault(String key, String defaultValue);

    void applyConfig(Bundle config);

    void report(String event, Bundle data, int level);

    String getToken();

    String getUserId();

    void setUserId(String userId);
}
