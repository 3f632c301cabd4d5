/*
 * Callbacks for reporting a transfer's progress, waits, storage problems, disconnects and
 * completion to a view. Unlike ReceiveContract, progress arrives as a CacheMap typed String to
 * Object, and onClientExit carries no user.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

public class TransferContract {

    /**
     * 传输过程回调
     */
    public interface TransferView {
        void onProgress(CacheMap<String, Object> params);
        void onFileProgress(NioUserInfo user, NioFileInfo file, MimeTypeUtils.MimeType.Category category, int progress, float speed, long time);
        void onCategoryBegin(MimeTypeUtils.MimeType.Category category);
        void onConnectWait();
        void onReady();
        void onSpaceNotEnough();
        void onClientExit();
        void onApServerExit();
        void onFinish();
    }
}
