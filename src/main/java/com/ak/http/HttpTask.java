package com.ak.http;

import com.ak.base.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request and hands the outcome to its callback.
 */
abstract class HttpTask implements Runnable {
    private final RequestConfig config;
    private ResponseCallback callback;

    HttpTask(RequestConfig config) {
        this.config = config;
    }

    public final void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    abstract boolean isPost();

    @Override
    public final void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(config.url).openConnection();
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.readTimeout);
            if (isPost()) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] body = config.body == null ? new byte[0] : config.body.getBytes("UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            LogUtil.debug(config.tag + " " + status + " " + config.url);
            if (status / 100 != 2) {
                conn.disconnect();
                if (callback != null) {
                    callback.onStateError(status);
                }
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            if (callback != null) {
                callback.onResponse(status, data.toByteArray());
            }
        } catch (Exception e) {
            LogUtil.debug(config.tag + " " + e + " " + config.url);
            if (callback != null) {
                callback.onFailure(String.valueOf(e));
            }
        }
    }
}
