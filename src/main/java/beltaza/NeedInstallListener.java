/*
 * Callbacks from the pending-install manager after the first load and after each update.
 */
package beltaza;

public interface NeedInstallListener {

    void onLoaded(NeedInstallManagerApi manager);
    void onUpdated(NeedInstallManagerApi manager);

}
