/*
 * Forwards callback registration to the static ResultCallback3, which must be assigned first.
 */
package beltaza;

public class AuthGuiderCallbackHolder {

    public static ResultCallback3 impl;

    public static void registerCallback(ResultCallback2 callbackable) {

        impl.deliver(callbackable);

    }
}
