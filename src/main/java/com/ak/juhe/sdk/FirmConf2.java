package com.ak.juhe.sdk;

/**
 * from, channel and ad space of the second ad space (the recommendation lists); AppInitializer
 * sets them from the install.
 */
public final class FirmConf2 {
    public static String From = "transfer";
    public static String Ch = "default";
    public static String AdSpaceId = "2";
}
