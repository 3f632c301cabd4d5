package com.ak.firm.core;

import com.qihoo360.transfer.sdk.core.chainton.util.encrypt.AESCodec;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Turns a built request into what is sent: the body AES-encrypted with a new key for each
 * request, and the url with that key added to its query.
 */
public final class RequestEncryptor {

    public static JSONObject buildEncryptedRequest(String requestUrl, String body) throws Exception {
        String key = AESCodec.generateKey();
        JSONObject request = new JSONObject();
        request.put("url", requestUrl + "&key=" + URLEncoder.encode(key, "UTF-8"));
        request.put("body", AESCodec.encrypt(body, key));
        return request;
    }
}
