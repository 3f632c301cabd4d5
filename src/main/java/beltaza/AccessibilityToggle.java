package beltaza;

import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall.accessbility.HuanjiAccessibility;

/**
 * Registers or unregisters {@link HuanjiAccessibility} with {@link AppInstallHelper}
 * and switches auto install on or off accordingly.
 */
public class AccessibilityToggle {

    /**
     * Mirrors the last value passed to setServiceEnabled; it is not read from the system settings.
     */
    private static boolean enabled = false;

    public static void setServiceEnabled(boolean enabled) {
        if (enabled) {
            // Enabling registers the listener before turning auto install on; disabling turns it
            // off before removing the listener.
            AppInstallHelper.getInstance().addListener(HuanjiAccessibility.getInstance());
            AppInstallHelper.getInstance().setAutoInstallEnabled(true);
            AccessibilityToggle.enabled = enabled;
        } else {
            AppInstallHelper.getInstance().setAutoInstallEnabled(false);
            AppInstallHelper.getInstance().removeListener(HuanjiAccessibility.getInstance());
            AccessibilityToggle.enabled = enabled;
        }
    }

    public static boolean isServiceEnabled() {
        return enabled;
    }
}
