/*
 * Registers a ResultCallback2 with the assigned CompleteCallback through deliver.
 */
package beltaza;

public class StateCallbackHolder {

    public static CompleteCallback impl;

    public static void registerCallback(ResultCallback2 callbackable){
        impl.deliver(callbackable);
    }
}
