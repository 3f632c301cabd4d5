/*
 * Provides reflection helpers for reading fields, finding and invoking methods, and turning a
 * binder into an interface through a class's static asInterface. Failure handling differs by
 * method. getStaticIntField, callAsInterface and getDeclaredIntField wrap checked reflection
 * errors in RuntimeException. classForName, getFieldValue, invokeStatic, invokeMethod and
 * getDeclaredFieldValue swallow them and return null. findField and findMethod walk up the
 * superclass chain, and the value and invoke helpers build on them.
 */
package beltaza;

import android.os.IBinder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils2 {
    static boolean sDebugEnabled = false;

    public static int getStaticIntField(String clzName, String fieldName) {
        try {
            Class<?> clz = Class.forName(clzName);
            Field f = clz.getDeclaredField(fieldName);
            // setAccessible allows private fields to be read. The null receiver means the field
            // must be static, otherwise getInt throws.
            f.setAccessible(true);
            return f.getInt(null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Method getMethodOrNull(Class<?> clazz, String name, Class<?>[] params) {
        Method m = null;
        // A null or empty name returns null without a lookup. getMethod finds only public methods,
        // inherited ones included.
        if ((name != null) && (name.length() > 0)) {
            try {
                m = clazz.getMethod(name, params);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return m;
    }

    /**
     * Returns null rather than throwing when the class cannot be loaded, so callers must check.
     */
    public static Class classForName(String className) {
        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return cls;
    }

    public static Field findField(Object objectOrClass, String fieldName) {
        Class<?> objClass;
        objClass = objectOrClass.getClass();
        Field returnValue = null;
        // Example: for an object of class B extending A, B's declared fields are checked, then
        // A's. The walk stops before Object, so if neither declares the name, null is returned.
        for (Class<?> searchType = objClass; searchType != Object.class; searchType = searchType.getSuperclass()) {
            try {
                returnValue = searchType.getDeclaredField(fieldName);
                return returnValue;
            } catch (Exception e) {
                continue;
            }
        }
        return returnValue;
    }

    public static Object getFieldValue(Object objectOrClass, String fieldName) {
        Object retvalue = null;
        try {
            // If no field is found, setAccessible on null throws and the catch turns that into
            // null. A missing field therefore looks the same as a field holding null.
            Field field = findField(objectOrClass, fieldName);
            field.setAccessible(true);
            retvalue = field.get(objectOrClass);
        } catch (Exception e) {
        }
        return retvalue;
    }

    public static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object... parameterValues) {
        Object returnValue = null;
        try {
            // A missing class yields null here; findMethod then throws on it, and the method
            // returns null.
            Class<?> clazz = classForName(className);
            Method method = findMethod(clazz, methodName, parameterTypes);
            method.setAccessible(true);
            // The null receiver works only for static methods. Any exception, including one thrown
            // by the invoked method itself, yields null.
            returnValue = method.invoke(null, parameterValues);
        } catch (Exception e) {
        }
        return returnValue;
    }

    public static Object invokeMethod(Object objectOrClass, String methodName, Class<?>[] parameterTypes, Object... parameterValues) {
        Object returnValue = null;
        try {
            Method method = findMethod(objectOrClass, methodName, parameterTypes);
            method.setAccessible(true);
            returnValue = method.invoke(objectOrClass, parameterValues);
        } catch (Exception e) {
        }
        return returnValue;
    }

    public static Method findMethod(Object objectOrClass, String methodName, Class<?>... parameterTypes) {
        Class<?> objClass;
        // Accepts either a Class or an instance, and an instance is searched from its runtime
        // class. getDeclaredMethod also finds private methods, and the first matching declaration
        // up the chain wins.
        if (objectOrClass instanceof Class) {
            objClass = (Class<?>) objectOrClass;
        } else {
            objClass = objectOrClass.getClass();
        }
        Method returnValue = null;
        for (Class<?> searchType = objClass; searchType != Object.class; searchType = searchType.getSuperclass()) {
            try {
                returnValue = searchType.getDeclaredMethod(methodName, parameterTypes);
                return returnValue;
            } catch (Exception e) {
                continue;
            }
        }
        return returnValue;
    }

    public static Object asInterface(String clzName, IBinder ib) {
        Class clz = classForName(clzName);
        return callAsInterface(clz, ib);
    }

    public static Object callAsInterface(Class clz, IBinder ib) {
        Method asInterface = null;
        try {
            // Looks only in the given class's own declarations and invokes the method statically
            // with the binder. Any reflection failure, or an exception thrown by asInterface
            // itself, becomes a RuntimeException.
            asInterface = clz.getDeclaredMethod("asInterface", new Class[] {
                    IBinder.class
            });
            return asInterface.invoke(null, ib);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object getDeclaredFieldValue(Object objectOrClass, String fieldName) {
        Object result = null;
        try {
            Class<?> clz = objectOrClass.getClass();
            // Unlike findField, searches only the runtime class itself and makes no setAccessible
            // call. An inaccessible field gives IllegalAccessException, which becomes null.
            Field field = clz.getDeclaredField(fieldName);
            result = field.get(objectOrClass);
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
        return result;
    }

    public static int getDeclaredIntField(Object objectOrClass, String fieldName) {
        try {
            Class<?> clz = objectOrClass.getClass();
            Field field = clz.getDeclaredField(fieldName);
            // Uses the same single-class lookup as above, but failures become a RuntimeException
            // instead of a default value.
            return field.getInt(objectOrClass);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
