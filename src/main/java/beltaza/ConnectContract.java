/*
 * Callbacks that ConnectSessionPresenter delivers on the main thread while it searches for and
 * joins a share circle. onSearchError receives short reason strings such as "search timeout1" to
 * "search timeout3" or "void".
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;

public class ConnectContract {

    /**
     * 连接会话过程回调
     */
    public interface ConnectView {
        public void onCircleFound(ApShareCircleInfo apShareCircleInfo);
        public void onUserConnected(NioUserInfo nioUserInfo);
        public void onSearchError(String error);
        public void onSessionClosed();
        public void onExceptionDisconnected();
        public void onUserDisconnected();
        public void onServerDisconnected();
        public void onSessionAborted();
    }
}
