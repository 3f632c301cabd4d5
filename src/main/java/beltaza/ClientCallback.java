/*
 * Hotspot-side events: server exit, and the single admitted client connecting or disconnecting.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;

public interface ClientCallback {
    void onServerExit();

    void onClientConnected(NioUserInfo client);

    void onClientDisconnected(NioUserInfo client);
}
