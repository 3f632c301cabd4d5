/*
 * Looks up a field declared directly on the class, not an inherited one, and returns null when it
 * is absent or on any error, including a null class.
 */
package beltaza;

import java.lang.reflect.Field;


public class ReflectUtils {
	public static Field getDeclaredFieldSafe(Class<?> clazz, String name) {
		Field field = null;
		try {
			field = clazz.getDeclaredField(name);
		} catch (NoSuchFieldException e){
		} catch(Throwable t) {
		}
		return field;
	}
}
