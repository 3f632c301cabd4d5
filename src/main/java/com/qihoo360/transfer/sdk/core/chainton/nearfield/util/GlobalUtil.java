/*
 * Holds only a private static executor field and exposes no methods.
 */
package com.qihoo360.transfer.sdk.core.chainton.nearfield.util;

import java.util.concurrent.ExecutorService;

public class GlobalUtil {

    private static ExecutorService executor = null;

}
