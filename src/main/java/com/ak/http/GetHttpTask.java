package com.ak.http;

/**
 * GETs the config's url; the body is not sent.
 */
public final class GetHttpTask extends HttpTask {

    public GetHttpTask(RequestConfig config) {
        super(config);
    }

    @Override
    boolean isPost() {
        return false;
    }
}
