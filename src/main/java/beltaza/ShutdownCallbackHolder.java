/*
 * Registers a ResultCallback2 with the assigned CancelCallback through deliver.
 */
package beltaza;

public class ShutdownCallbackHolder {

    public static CancelCallback impl;


    public static void registerCallback(ResultCallback2 callbackable) {

        impl.deliver(callbackable);

    }

}
