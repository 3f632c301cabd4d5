package com.ak.base;

/**
 * MD5 keys: the cache key of a bind id, and (as HashUtil.Digest) the file name of a download.
 */
public final class HashUtil {

    public static String digest(String text) {
        return Digest.hash(text);
    }

    public static final class Digest extends com.ak.base.hash.Digest {
    }
}
