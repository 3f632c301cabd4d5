/*
 * Looks up a method declared directly on the given class, not an inherited one, by name and
 * parameter types, and returns null rather than throwing when the name is null or empty or the
 * lookup fails; failures are logged only when DEBUG is on.
 */
package beltaza;

import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final boolean DEBUG = DebugFlags.DEBUG;

    public static Method findDeclaredMethod(Class<?> clazz, String method, Class<?>[] types) {
        Method res = null;
        if (method != null && method.length() > 0) {
            try {
                res = clazz.getDeclaredMethod(method, types);
            } catch (NoSuchMethodException ne) {
                if (DEBUG) {
                    TransferLog.debug("Launcher.ReflectionUtils", ne.getMessage() + " " + ne);
                }
            } catch (Throwable t) {
                if (DEBUG) {
                    TransferLog.debug("Launcher.ReflectionUtils", t.getMessage() + " " + t);
                }
            }
        }
        return res;
    }
}
