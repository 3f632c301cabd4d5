package com.ak.http;

/**
 * The outcome of an HTTP task: a 2xx answer with its body, another status, a cancel, or a failure
 * to reach the server.
 */
public interface ResponseCallback {
    void onResponse(int status, byte[] body);

    void onStateError(int status);

    void onCancel();

    void onFailure(String errorInfo);
}
