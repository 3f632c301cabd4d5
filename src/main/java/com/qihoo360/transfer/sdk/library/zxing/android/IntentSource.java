package com.qihoo360.transfer.sdk.library.zxing.android;

/**
 * Where the scan request came from.
 */
public enum IntentSource {
    NONE
}
