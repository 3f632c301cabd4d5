/*
 * Fired by connectUserWithCallback just before the code-103 payload is sent.
 */
package beltaza;

public interface AcceptCallback {

    void onAcceptDone();
}
