package com.ak.base;

public enum LookupStatus {
    FOUND, NOT_FOUND
}
