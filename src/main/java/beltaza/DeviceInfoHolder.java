/*
 * Static getters that read one int and three strings from the assigned AppInfo; each throws
 * NullPointerException until impl is set.
 */
package beltaza;

public class DeviceInfoHolder {

    public static AppInfo impl;

    public static int getIntInfo() {

        return impl.getVersion();

    }

    public static String getStringInfo() {

        return impl.getName();

    }

    public static String getSecondaryStringInfo() {

        return impl.getPath();

    }

    public static String getTertiaryStringInfo() {

        return impl.getToken();

    }
}
