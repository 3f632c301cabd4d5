/*
 * Defines two level constants, 1 and 2, and keeps them in a private array that is handed out only
 * as a clone.
 */
package com.ak.firm.core;

final class LogLevel {

    public static final int RELEASE = 0x01;
    public static final int DEBUG = 0x02;

    private static final int[] LEVELS = new int[]{LogLevel.RELEASE,
            LogLevel.DEBUG};

    @SuppressWarnings("unused")
    private static int[] copyLevels() {
        return LogLevel.LEVELS.clone();
    }

}
