/*
 * Compares dot-separated numeric version strings part by part and returns one of the inputs or a
 * marker string. SdkPaths matches the result against SDK_VERSION.
 */
package com.ak.sdk.core.config;

public final class VersionCompare {
    // Returns the greater version, "-1" if both are equal, "-2" if a part is not a number.
    public static String compareVersions(String left, String right) {
        // split runs outside the try, so a null argument throws instead of yielding "-2". A part
        // such as "x" makes Integer.valueOf throw inside the try.
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        int minLen = leftParts.length < rightParts.length ? leftParts.length : rightParts.length;
        int diff = 0;
        try {
            // Parts are compared as numbers, so "1.10" beats "1.9". "1.4" against "1021" returns
            // "1021" at the first part.
            for (int i = 0; i < minLen; i++) {
                int leftVal = toInt(leftParts[i]);
                int rightVal = toInt(rightParts[i]);
                if (leftVal > rightVal) {
                    return left;
                }
                if (leftVal < rightVal) {
                    return right;
                }
            }
            if (leftParts.length == rightParts.length) {
                return "-1";
            }
            // Extra trailing parts count only when they are non-zero. "1.4" against "1.4.0"
            // returns "-1", while against "1.4.2" the 2 makes it return "1.4.2".
            if (leftParts.length > rightParts.length) {
                for (int i = minLen; i < leftParts.length; i++) {
                    diff = toInt(leftParts[i]);
                    if (diff > 0) {
                        return left;
                    }
                }
                return "-1";
            } else {
                for (int i = minLen; i < rightParts.length; i++) {
                    diff = toInt(rightParts[i]);
                    if (diff > 0) {
                        return right;
                    }
                }
                return "-1";
            }
        } catch (Throwable e) {
            return "-2";
        }
    }

    private static int toInt(String str) {
        return Integer.valueOf(str);
    }
}
