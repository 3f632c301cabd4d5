package beltaza;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text to URL-safe Base64 and back, for values carried in a URL such as the QR code's.
 */
public class Base64Util {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encode(String text) {
        return new String(Base64.encode(text.getBytes(UTF8), FLAGS), UTF8);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, FLAGS), UTF8);
    }
}
