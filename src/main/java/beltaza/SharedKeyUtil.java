package beltaza;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 热点共享密钥：以 salt+secret 为密钥对 data 做 HmacSHA256，再编码成十六进制串
 */
public final class SharedKeyUtil {

    public static byte[] generate(String salt, String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((salt + secret).getBytes("UTF-8"), "HmacSHA256"));
            return mac.doFinal(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(byte[] key) {
        StringBuilder builder = new StringBuilder();
        for (byte b : key) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }
}
