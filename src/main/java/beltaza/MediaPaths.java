/*
 * Holds directory names and path fragments for media types, and sorts integer return codes into
 * success or failure using HTTP ranges plus custom numeric codes.
 */
package beltaza;

import java.net.HttpURLConnection;

public class MediaPaths {
	/**
	 * These fields are public and non-final, so any caller can reassign them at runtime.
	 */
	public static String musicDir = "Music";
	public static String wallpaperDir = "wallpaper";
	public static String pictureDir = "picture";
	public static String ebookDir = "ebook";
	public static String videoDir = "video";
	public static String dcimDir = "DCIM";
	public static String xiamiFileDir = "/xiami/file/";
	public static String kumiFileDir = "/kumi/file/";
    public static String mhmpComicDir ="/MHMPComic/mosc/";
    public static String wawaCartoonDir ="/wawacartoon/xtdm/";

    public static boolean isSuccessCode(int returnCode) {
        // Success means any 2xx code (200 to 299) or a custom code from 1000 to 2000 inclusive.
        // For example, 204 and 1500 pass, while 300 fails.
        return (returnCode >= HttpURLConnection.HTTP_OK && returnCode < HttpURLConnection.HTTP_MULT_CHOICE)
                || (returnCode >= 1000 && returnCode <= 2000);
    }

    /**
     * FailedStatus
     */
    public static boolean isErrorCode(int returnCode) {
        // Since && binds tighter than ||, the error ranges are 400 to 599 except 490, 10494 to
        // 10499, 10501 to 11000, and negatives other than -2. For example, 490 and 10500 match no
        // clause here and are not special, so both return false.
        return returnCode >= HttpURLConnection.HTTP_BAD_REQUEST
                && returnCode < 600
                && returnCode != 490
                || returnCode == 10496
                || returnCode == 10495
                || returnCode == 10497
                || returnCode == 10498
                || returnCode == 10499
                || returnCode == 10494
                || (returnCode > 10500 && returnCode <= 11000)
                || (returnCode < 0 && returnCode != -2)
                || isSpecialErrorCode(returnCode);
    }

    /**
     * 特殊失败状态判断
     */
    public static boolean isSpecialErrorCode(int returnCode) {
        // Each listed code already falls in a range that isErrorCode accepts, so this switch
        // changes the result only for callers that use it directly.
        switch (returnCode) {

            case 468:
            case 492:
            case 488:
            case 493:
            case 487:
            case -401:
            case -402:
            case -403:
            case -404:
            case -405:
            case -408:
            case -409:
                return true;
            default:
                break;
        }
        return false;
    }
}
