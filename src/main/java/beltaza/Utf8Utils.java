/*
 * Returns null for null input. Otherwise the string is encoded to UTF-8 and decoded back, so
 * characters UTF-8 cannot encode, such as unpaired surrogates, come back replaced.
 */
package beltaza;

import java.io.UnsupportedEncodingException;

public class Utf8Utils {
    public static String normalizeUtf8(String str) {
        String ret = null;
        if (null != str) {
            try {
                byte[] bytes = str.getBytes("UTF-8");
                ret = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {}
        }

        return ret;
    }
}
