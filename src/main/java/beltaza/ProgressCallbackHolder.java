/*
 * Registers a ResultCallback2 with the assigned StateCallback through deliver.
 */
package beltaza;

public class ProgressCallbackHolder {

    public static StateCallback impl;

    public static void registerCallback(ResultCallback2 callbackable) {

        impl.deliver(callbackable);

    }
}
