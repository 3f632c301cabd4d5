/*
 * Wraps AES in a Base64 string interface. generateKey returns a random 128-bit key as Base64 text,
 * and encrypt and decrypt each decode that text back into a SecretKeySpec before running
 * AES/ECB/PKCS5Padding. Ciphertext travels as Base64 text, so decrypt needs exactly the key string
 * that encrypt used. main runs one generate, encrypt and decrypt round trip.
 */
package com.qihoo360.transfer.sdk.core.chainton.util.encrypt;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密算法AES
 */
public class AESCodec {

    /**
     * 生成密钥
     *
     * @return 密钥字符串，向一个AES密钥生成器询问一个密钥
     * @throws Exception
     */
    public static String generateKey() throws Exception {
        // 实例化
        KeyGenerator kg = KeyGenerator.getInstance("AES");

        // 初始化密钥生成器，AES要求密钥长度为128位、192位、256位
        kg.init(128);

        //生成密钥
        SecretKey secretKey = kg.generateKey();

        // Sixteen key bytes encode to 24 characters, and Base64.DEFAULT also appends a trailing
        // newline, which Base64.decode in encrypt and decrypt accepts.
        return Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);
    }

    /**
     * 生成密钥
     *
     * @param keyStr 密钥字节
     * @return
     * @throws Exception
     */
    public static Key createSecretKey(byte[] keyStr) throws Exception {
        // 生成密钥
        return new SecretKeySpec(keyStr, "AES");
    }

    /**
     * 加密
     *
     * @param data 加密字符
     * @param key  密钥
     * @return 密文字符串
     * @throws Exception
     */
    public static String encrypt(String data, String key) throws Exception {

        // The decoded key must be 16, 24 or 32 bytes long, or cipher.init throws
        // InvalidKeyException.
        Key k = createSecretKey(Base64.decode(key, Base64.DEFAULT));

        //实例化
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        //初始化，设置为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, k);

        //执行操作
        byte[] result = cipher.doFinal(data.getBytes());

        // PKCS5 padding always adds at least one byte and rounds up to a multiple of 16, so a
        // 20-byte plaintext gives 32 bytes of ciphertext.
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * 解密
     *
     * @param data 解密字符
     * @param key  密钥
     * @return 明文字符串
     * @throws Exception
     */
    public static String decrypt(String data, String key) throws Exception {

        Key k = createSecretKey(Base64.decode(key, Base64.DEFAULT));
        //实例化
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        //初始化，设置为解密模式
        cipher.init(Cipher.DECRYPT_MODE, k);

        //执行操作
        byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));

        // This uses the default charset, matching data.getBytes() in encrypt, so the round trip
        // holds only when both run with the same default.
        return new String(result);
    }

    /**
     * 测试主函数
     *
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        String str = "站在云端，敲下键盘，望着通往世界另一头的那扇窗，只为做那读懂0和1的人。。";
        System.out.println("原文：" + str);

        //生成密钥
        String key = AESCodec.generateKey();
        System.out.println("密钥：" + key);

        //加密
        String secretStr = AESCodec.encrypt(str, key);
        System.out.println("加密：" + secretStr);

        //解密
        String strDec = AESCodec.decrypt(secretStr, key);
        System.out.println("解密: " + strDec);
    }
}
