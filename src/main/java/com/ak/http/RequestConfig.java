package com.ak.http;

/**
 * One request: url, body and the tag it is logged under. Timeouts stay the system's until
 * applyDefaults sets the SDK's own.
 */
public final class RequestConfig {
    final String url;
    final String body;
    String tag = "";
    int connectTimeout;
    int readTimeout;

    public RequestConfig(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void applyDefaults() {
        connectTimeout = 15000;
        readTimeout = 15000;
    }
}
