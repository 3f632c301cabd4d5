package com.ak.juhe.sdk;

/**
 * from, channel and ad space of the first ad space (the app lookups); AppInitializer sets them
 * from the install.
 */
public final class FirmConf1 {
    public static String From = "transfer";
    public static String Ch = "default";
    public static String AdSpaceId = "1";
}
