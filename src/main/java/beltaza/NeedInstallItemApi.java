/*
 * Read-only view of a pending-install item: its package, APK path and install state.
 */
package beltaza;

public interface NeedInstallItemApi extends Marker4 {

    String getPackageName();
    String getApkPath();
    boolean isInstalled();

}
