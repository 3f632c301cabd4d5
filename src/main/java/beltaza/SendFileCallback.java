/*
 * Outgoing-file events. onSendProgress gets percent * length / 100 as current bytes.
 * onSendFileFailed covers both a failed file and a file link lost by exception;
 * onFileConnectionLost covers a file link lost locally or remotely.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;

public interface SendFileCallback {
    public void onSendProgress(long current, long total, long speed, String displayName);

    /**
     * 发送文件失败回调方法
     */
    public void onSendFileFailed();

    /**
     * 开始发送文件
     *
     * @param sendFile - 发送的文件
     */
    public void onBeginSendFile(NioFileInfo sendFile);

    void onSendFileProgress(NioUserInfo remoteUser, NioFileInfo nioFileInfo, int persent,
                            float totolPersent, long transferSize);

    void onSendFileDone(NioFileInfo fileInfo, long speed);

    void onSendClientExit();

    void onFileConnectionLost();
}
