/*
 * Callback that reports whether restoring the saved hotspot and Wi-Fi state succeeded or failed.
 */
package beltaza;

public interface ApStateCallback
{
    void onSuccess();

    void onFailure();
}
