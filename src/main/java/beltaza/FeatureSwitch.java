package beltaza;

/**
 * Switch for sending and restoring installed apps as APK files.
 */
public class FeatureSwitch {
    private static final boolean APK_TRANSFER = true;

    public static boolean isSupported() {
        return APK_TRANSFER;
    }
}
