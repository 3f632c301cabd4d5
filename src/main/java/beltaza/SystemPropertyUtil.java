package beltaza;

import java.lang.reflect.Method;

/**
 * Reads system properties (android.os.SystemProperties, not public API).
 */
public class SystemPropertyUtil {
    public static final SystemPropertyUtil INSTANCE = new SystemPropertyUtil();

    /**
     * The property's value, "" when it is unset or can't be read.
     */
    public String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
