/*
 * Holds API level numbers for Oreo, Nougat and Nougat MR1 plus a flag, and checks the running
 * device against Nougat MR1.
 */
package beltaza;

import android.os.Build;

public class SdkVersion {
    public static int sdkOreo = 26;
    public static boolean flag = false;
    public static boolean isFlagSet() {
        return flag;
    }

    public static int sdkNougat = 24;
    public static int sdkNougatMr1 = 25;
    public static boolean isAtLeastNougatMr1() {
        return Build.VERSION.SDK_INT >= sdkNougatMr1;
    }
}
