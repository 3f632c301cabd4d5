package beltaza;

/**
 * Holds the OEM config chosen at start (AppInitializer.initAds); until then the default one.
 */
public class OemConfigManager {
    private static OemConfig oemConfig;

    public static synchronized void setOemConfig(OemConfig config) {
        oemConfig = config;
    }

    public static synchronized OemConfig getOemConfig() {
        if (oemConfig == null) {
            oemConfig = new OemConfigDefault();
        }
        return oemConfig;
    }

    /**
     * The user id that the login scan saved; the channel handed to the SDK.
     */
    public static String getUserIdKey() {
        return SharedPrefsHelper.getDefaultString("key_user_id", "");
    }
}
