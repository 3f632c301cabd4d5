/*
 * Builds size-tagged keys of the form key_WIDTHxHEIGHT and orders them by the part before the last
 * underscore, so size is ignored.
 */
package beltaza;

import java.util.Comparator;

public final class KeyUtils {

    /**
     * For key icon with width 100 and height 50, returns icon_100x50.
     */
    public static String buildKey(String key, Dimensions dimensions) {
        StringBuilder keyBuilder = new StringBuilder(key);
        keyBuilder.append("_");
        keyBuilder.append(dimensions.getWidth());
        keyBuilder.append("x");
        keyBuilder.append(dimensions.getHeight());
        return keyBuilder.toString();
    }


    public static Comparator<String> keyComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(final String str1, final String str2) {
                // Keys that differ only in size, such as icon_100x50 and icon_200x200, compare
                // equal; a string without an underscore throws StringIndexOutOfBoundsException.
                String onlyKey1 = str1.substring(0, str1.lastIndexOf("_"));
                String onlyKey2 = str2.substring(0, str2.lastIndexOf("_"));
                return onlyKey1.compareTo(onlyKey2);
            }
        };
    }
}
