/*
 * Registers a ResultCallback2 with the assigned ErrorCallback through deliver.
 */
package beltaza;

public class DeviceListenerHolder {

    public static ErrorCallback impl;

    public static void registerCallback(ResultCallback2 callbackable) {

        impl.deliver(callbackable);

    }
}
