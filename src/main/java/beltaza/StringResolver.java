/*
 * Delegates string-id lookup to PreferenceAccessHolder.getString, passing defaultValue, false and
 * null.
 */
package beltaza;

/**
 * String解析器，用以将内部的字符串ID转换为实际值
 */
public class StringResolver {
    public static String resolve(String s, String defaultValue) {
        return PreferenceAccessHolder.getString(s, defaultValue, false, null);
    }
}
