/*
 * Registers a ResultCallback2 with the assigned ProgressCallback through deliver.
 */
package beltaza;

public class ErrorCallbackHolder {

    public static ProgressCallback impl;

    public static void registerCallback(ResultCallback2 callbackable) {

        impl.deliver(callbackable);

    }
}
