package com.qihoo.product.request;

/**
 * Why a request gave no usable answer.
 */
public class RequestError extends Exception {
    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
