/*
 * Registers a ResultCallback2 with the assigned EventCallback through deliver.
 */
package beltaza;

public class DownloadCallbackHolder {

    public static EventCallback impl;

    public static void registerCallback(ResultCallback2 callbackable) {

        impl.deliver(callbackable);

    }
}
