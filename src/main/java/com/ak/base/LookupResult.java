package com.ak.base;

/**
 * A cache lookup: FOUND with the file, or NOT_FOUND.
 */
public final class LookupResult {
    public LookupStatus status;
    public Object file;
}
