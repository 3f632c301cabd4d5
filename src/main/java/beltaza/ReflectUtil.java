/*
 * Reflection helpers that load classes, build instances and call methods by name. Apart from
 * newInstance, which wraps its failures in a RuntimeException, failures come back as null instead
 * of exceptions.
 */
package beltaza;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ReflectUtil {
	static boolean debug = false;

	/**
	 * Looks only at public constructors whose parameter types exactly match paramTypes.
	 */
	public static Object newInstance(Class clazz,Class paramTypes[],Object ...objects){
		try {
			Constructor constructor = 
					clazz.getConstructor(paramTypes);
			return constructor.newInstance(objects);
		} catch (Exception e) {
			clazz.getConstructors();
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Returns null when the class cannot be found.
	 */
	public static Class forName(String clz) {
		Class cls = null;
		try {
			cls = Class.forName(clz);
		} catch (ClassNotFoundException e) {
		}
		return cls;
	}

	public static Class forNameWithLoader(String clz,boolean isInit,ClassLoader classLoader) {
		Class cls = null;
		try {
			cls = Class.forName(clz,isInit,classLoader);
		} catch (ClassNotFoundException e) {
			// pass
		}
		return cls;
	}

	/**
	 * Any failure, including an unknown class or method, yields null, so null cannot be told apart
	 * from a method that returns null or is void.
	 */
	public static Object invokeStaticMethod(String className, String methodName,
			Class<?>[] parameterTypes, Object... args) {
		Object result = null;

		try {
			Class cls = ReflectUtil.forName(className);
			Method m = findMethod(cls, methodName, parameterTypes);
			// Making the method accessible lets private and protected methods be called.
			m.setAccessible(true);
			result = m.invoke(null, args);
		} catch (Exception e) {
			// pass
		}

		return result;
	}

	public static Object invokeMethod(Object obj, String methodName,
			Class<?>[] parameterTypes, Object... args) {
		Object result = null;

		try {
			Method m = findMethod(obj, methodName, parameterTypes);
			m.setAccessible(true);
			result = m.invoke(obj, args);
		} catch (Exception e) {
			// ignore
		}

		return result;
	}

	/**
	 * When obj is a Class, that class itself is searched, not java.lang.Class. The search climbs
	 * the superclass chain but stops before Object, so methods declared only on Object are not
	 * found and null is returned.
	 */
	public static Method findMethod(Object obj,String methodName,
			Class<?>... parameterTypes) {
		Class<?> cl;
		if (obj instanceof Class<?>) {
			cl = (Class<?>) obj;
		} else {
			cl = obj.getClass();
		}
		for (; cl != Object.class; cl = cl.getSuperclass()) {
			try {
				return cl.getDeclaredMethod(methodName, parameterTypes);
			} catch (Exception e) {
			}
		}
		return null;
	}
}
