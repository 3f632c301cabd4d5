/*
 * Looks up a hidden com.android.internal.R resource id by reflection from a nested class name and
 * field name, printing any exception and returning 0 on failure.
 */
package beltaza;

import java.lang.reflect.Field;

/**
 * 方便解决导入Android内部资源的问题
 */
public class InternalResources {

    public static int getInternalResourceId(String resourceClassName, String resourceName) {
        int result = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$" + resourceClassName);
            Field field = clazz.getField(resourceName);
            result = Integer.parseInt(field.get(clazz).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
