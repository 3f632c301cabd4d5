package com.ak.sdk.core.config;

/**
 * The query URLs end in "?" so parameters can be appended directly. errorUrl() already carries
 * "pver=1", so any extra parameters there need "&".
 */
public final class SdkConstants {
    public static final String CLOUD_URL = "https://cloud.adsdk.example";
    /** The "transfer.server" setting when a run gives it (a server on this machine), else host. */
    public static String server(String host) {
        return System.getProperty("transfer.server", host);
    }
    public static String errorUrl() {
        return server("https://errors.adsdk.example") + "/error?pver=1";
    }
    public static final String ADS_URL = "https://search.adsdk.example/api/business/getAds?";
    public static final String TAG_APP_LIST_URL = "https://apps.adsdk.example/BusinessApp/getTagAppList?";
    public static final String REC_BY_APP_URL = "https://apps.adsdk.example/BusinessApp/recByApp?";

    /**
     * Six of these share the value 2 and two share 1, so a switch on them cannot tell those apart.
     */
    public static final int typeA = 2;
    public static final int typeB = 2;
    public static final int typeC = 2;
    public static final int typeD = 2;
    public static final int typeE = 2;
    public static final int typeF = 2;
    public static final int typeG = 1;
    public static final int typeH = 1;
}
