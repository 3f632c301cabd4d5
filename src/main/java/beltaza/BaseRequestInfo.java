/*
 * Plain holder for the flags, tag and type that request descriptions share.
 */
package beltaza;

public abstract class BaseRequestInfo {
    public int flags;
    public String tag;
    public int type;
}
