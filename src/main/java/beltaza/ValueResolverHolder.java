/*
 * Passes an int or a boolean to one of three UserPrefs getters and returns the int it yields.
 */
package beltaza;

public class ValueResolverHolder {

    public static UserPrefs impl;

    public static int resolveCode(int value) {

        return impl.getSex(value);

    }

    public static int resolveLabel(int value) {

        return impl.getAge(value);

    }

    public static int resolveFlag(boolean value) {

        return impl.getNewUser(value);

    }
}
