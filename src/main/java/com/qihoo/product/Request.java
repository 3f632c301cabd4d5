package com.qihoo.product;

/**
 * One HTTP request for the request queue (RequestManager): its URL and how it is to be sent.
 */
public class Request {
    public enum Priority {
        HIGH,
        IMMEDIATE
    }

    public final String url;
    public Priority priority = Priority.HIGH;
    /** Answer from the response cache when it holds one. */
    public boolean useCache = true;
    /** Keep the response in the cache. */
    public boolean cacheResponse = true;
    /** The kind of request; 2: a plain URL call whose answer is read as text. */
    public int method;
    public int maxAttempts = 2;

    public Request(String url) {
        this.url = url;
    }
}
