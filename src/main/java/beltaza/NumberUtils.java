/*
 * Parses an integer string, returning 0 for null or empty input.
 */
package beltaza;

import android.text.TextUtils;

public class NumberUtils {
    public static int parseInt(String str) {
        return parseIntRadix(str, 10);
    }

    public static int parseIntRadix(String str, int radix) {
        int ret = 0;
        if (TextUtils.isEmpty(str)) {
            return ret;
        }

        try {
            ret = Integer.parseInt(str, radix);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (DebugLog.isDebug()) {
            	throw e;
            }
        }

        return ret;
    }
}
