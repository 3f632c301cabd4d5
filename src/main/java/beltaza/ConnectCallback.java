/*
 * Joining-side events: connect failure, a code-103 peer accepted, client exit, the three kinds of
 * disconnect, and undecodable messages.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;

public interface ConnectCallback {

    void onConnectFailed();

    void onClientAccepted(NioUserInfo client);
    void onDisconnectByException();

    void onClientExit(NioUserInfo client);
    void onDisconnectByRemote();
    void onDisconnectByLocal();

    void onInvalidMessage();
}
