/*
 * Callbacks through which ReceivePresenter reports a receive session to its view, always from
 * main-thread posts. The insufficient-space case arrives as onConnectWait and the no-space case as
 * onSpaceNotEnough. onDataProgress gets a CacheMap with PROGRESS, REMAIN, FILENAME, TOTALSIZE and
 * CURRENTSIZE.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

public class ReceiveContract {

    /**
     * 接收会话过程回调
     */
    public interface ReceiveView {
        public void onClientEnter(NioUserInfo client);
        public void onFileProgress(NioUserInfo user, NioFileInfo file, MimeTypeUtils.MimeType.Category category, int rate, float speed, long time);
        public void onCategoryBegin(MimeTypeUtils.MimeType.Category category);
        public void onDataProgress(CacheMap params);
        public void onClientExit(NioUserInfo user);
        public void onSendFinished();
        public void onApServerExit();
        public void onConnectWait();
        public void onSpaceNotEnough();
        public void onReceiveBegin();
        public void onReceiveFinish() ;
    }
}
