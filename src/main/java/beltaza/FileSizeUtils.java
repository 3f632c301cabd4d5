/*
 * Formats a byte count as short text in B, KB, M or G units.
 */
package beltaza;

import android.annotation.SuppressLint;

public class FileSizeUtils {
    @SuppressLint("DefaultLocale")
    public static String formatSize(long size) {
        String strSize;
        // Up to 1024 bytes prints the raw count, zero and negatives included, e.g. "0B". Up to
        // 10240 prints whole KB by integer division, so 5000 gives "4KB".
        if (size <= 0x400) {
            strSize = "" + size + "B";
        } else if (size <= 0x2800) {
            strSize = "" + (size / 0x400) + "KB";
        } else {
            String sunit = "M";
            float sizeFloat = (size * 1.0f) / (1024 * 1024);
            // Values above 900 MB switch to gigabytes: 1073741824 bytes is 1024.0 M and prints
            // "1.00G". String.format uses the default locale, so the decimal mark can be a comma.
            if (sizeFloat > 900) {
                sizeFloat /= 1024.0f;
                sunit = "G";
            }
            String unit;
            if (sizeFloat < 1.0F) {
                unit = String.format("%.2f", sizeFloat);
            } else if (sizeFloat < 10.0f) {
                unit = String.format("%.2f", sizeFloat);
            } else if (sizeFloat < 100.0f) {
                unit = String.format("%.2f", sizeFloat);
            } else {
                unit = String.format("%.2f", sizeFloat);
            }
            strSize = "" + unit + sunit;
        }
        return strSize;
    }
}
