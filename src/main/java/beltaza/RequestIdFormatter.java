/*
 * Formats ids as a two-digit kind followed by the page and the index, each padded to eight digits.
 * List and detail ids share kind 1 and ad ids use kind 9; for example, page 3 and index 12 give
 * "01_00000003_00000012".
 */
package beltaza;

public class RequestIdFormatter {
    public static String formatListId(int page, int index) {
        return String.format("%02d_%08d_%08d", 1, page, index);
    }

    public static String formatDetailId(int page, int index) {
        return String.format("%02d_%08d_%08d", 1, page, index);
    }

    public static String formatAdId(int page, int index) {
        return String.format("%02d_%08d_%08d", 9, page, index);
    }

    public static String formatAdDetailId(int page, int index) {
        return String.format("%02d_%08d_%08d", 9, page, index);
    }
}
