package beltaza;

/**
 * Settings the SDK is started with; DEFAULT is the one the app uses.
 */
public class SdkConfig {

    public static final SdkConfig DEFAULT = new SdkConfig();
}
