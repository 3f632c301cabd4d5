/*
 * Contract for the shared pending-install list from ComponentFactory: loading, listener
 * registration, per-package lookup, edits and explicit saving.
 */
package beltaza;

import java.util.List;

public interface NeedInstallManagerApi extends Marker4 {

    NeedInstallItemApi getItem(String packageName);
    void clear();
    void addUnique(NeedInstallListener listener);
    void addApp(AppInfo2 appInfo);
    AppInfo2 getAppInfo(String packageName);
    void startLoad();
    void removeApp(String packageName);
    boolean isLoaded();
    void startUpdate();
    void save();
    List<String> getPackageNames();
}
