package beltaza;

/**
 * What one kind of install offers and how it names itself. type picks the download link that the
 * old phone is shown (see DownloadUrlProvider).
 */
public class OemConfig {
    private final int type;
    private final String appName;
    private final String productName;
    private final boolean oemEnabled;
    private final boolean loginEnabled;
    private final boolean adEnabled;
    private final boolean recommendEnabled;
    private final boolean autoInstallEnabled;
    private final boolean redirectDisabled;
    private final boolean sdkModeEnabled;

    protected OemConfig(int type, String appName, String productName, boolean oemEnabled,
                        boolean loginEnabled, boolean adEnabled, boolean recommendEnabled,
                        boolean autoInstallEnabled, boolean redirectDisabled, boolean sdkModeEnabled) {
        this.type = type;
        this.appName = appName;
        this.productName = productName;
        this.oemEnabled = oemEnabled;
        this.loginEnabled = loginEnabled;
        this.adEnabled = adEnabled;
        this.recommendEnabled = recommendEnabled;
        this.autoInstallEnabled = autoInstallEnabled;
        this.redirectDisabled = redirectDisabled;
        this.sdkModeEnabled = sdkModeEnabled;
    }

    public int getType() {
        return type;
    }

    /** The app's name as the tips show it. */
    public String getAppName() {
        return appName;
    }

    /** The name the old phone installs the app under; also the channel key of this install. */
    public String getUserIdKey() {
        return appName;
    }

    public String getDisplayName() {
        return appName;
    }

    public String getProductName() {
        return productName;
    }

    public String getDeviceName() {
        return "phone";
    }

    public String getAppStoreName() {
        return "app store";
    }

    public boolean isOemEnabled() {
        return oemEnabled;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public boolean isRecommendEnabled() {
        return recommendEnabled;
    }

    public boolean isAutoInstallEnabled() {
        return autoInstallEnabled;
    }

    public boolean isRedirectDisabled() {
        return redirectDisabled;
    }

    public boolean isSdkModeEnabled() {
        return sdkModeEnabled;
    }
}
