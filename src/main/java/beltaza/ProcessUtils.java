package beltaza;

import android.app.Application;

/**
 * The name of the running process, e.g. "com.qihoo360.transfer" or "com.qihoo360.transfer:remote".
 */
public class ProcessUtils {
    public static String getProcessName() {
        return Application.getProcessName();
    }
}
