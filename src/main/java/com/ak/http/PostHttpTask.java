package com.ak.http;

/**
 * POSTs the config's body to its url.
 */
public final class PostHttpTask extends HttpTask {

    public PostHttpTask(RequestConfig config) {
        super(config);
    }

    @Override
    boolean isPost() {
        return true;
    }
}
