package beltaza;

import android.util.Log;

/**
 * Reads the vCard type flags that Contact and ContactTaskQueue are given, such as the default
 * 0xC0000008. Bits 2 and 3 hold the name order, 8 meaning Japanese: family name first.
 */
public class VCardVersion {
    private static final int NAME_ORDER_MASK = 0x0C;
    private static final int NAME_ORDER_JAPANESE = 0x08;

    public static boolean usesJapaneseFormat(final int flags) {
        return (flags & NAME_ORDER_MASK) == NAME_ORDER_JAPANESE;
    }

    /**
     * Commit times are logged when the "VCard" log tag is enabled for debug output.
     */
    public static boolean isTimeLogEnabled() {
        return Log.isLoggable("VCard", Log.DEBUG);
    }
}
