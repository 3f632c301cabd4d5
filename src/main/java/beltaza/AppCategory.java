/*
 * Maps an app type string to a numeric category: "game" gives 2, "book" or "ebook" 3, "onebox" 4,
 * and "soft" or any other string 1.
 */
package beltaza;

/**
 * 应用识别的分类
 */
public class AppCategory {

    public static int toTypeCode(final String typeCode) {
        int ret = 1;

        // Matching is exact and case-sensitive, so "Game" falls through to 1; a null typeCode
        // throws NullPointerException.
        if (typeCode.compareTo("game") == 0) {
            ret = 2;
        } else if (typeCode.compareTo("soft") == 0) {
            ret = 1;
        } else if (typeCode.compareTo("book") == 0 || typeCode.compareTo("ebook") == 0) {
            ret = 3;
        } else if (typeCode.compareTo("onebox") == 0) {
            ret = 4;
        }

        return ret;
    }
}
