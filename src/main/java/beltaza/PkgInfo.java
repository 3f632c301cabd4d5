package beltaza;

/**
 * A package that the new phone is to fetch: what the old phone named (packageName, value) and
 * what the app-info service answered for it.
 */
public class PkgInfo {
    public String packageName;
    public String value;
    public String appName;
    public long appSize;
    public String versionCode;
    public String versionName;
    public String iconUrl;
    public String downloadUrl;
    public String fileMd5;
    public long fileSize;
}
