/*
 * Two static helpers; resolveSdPath passes its argument unchanged to ShellUtil.runSuCommand and
 * returns that result.
 */
package beltaza;

public class RecoverUtils {
    /**
     * Always returns false.
     */
    public static boolean isSupported() {
        return false;
    }

    public static String resolveSdPath(String fileName) {
        return ShellUtil.runSuCommand(fileName);
    }
}
