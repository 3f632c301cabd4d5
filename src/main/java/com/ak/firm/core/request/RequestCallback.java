/*
 * Receives the outcome of a request build: the finished URL and body, or an error text.
 */
package com.ak.firm.core.request;

public interface RequestCallback {

    void onRequestReady(String requestUrl, String body);

    void onError(String errorInfo);
}
