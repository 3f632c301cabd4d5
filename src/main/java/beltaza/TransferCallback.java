package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;

import java.util.List;

/**
 * NioProcessor 的上层回调接口（连接、消息和文件传输事件）
 */
public interface TransferCallback {
    //连接
    void onRegisterOK(NioUserInfo serverUser, List<NioUserInfo> onlineUsers);

    void onClientRegistered(NioUserInfo clientUser);

    void onConnectFailed(NioUserInfo remoteUser);

    void onDisconnectByRemote(NioUserInfo remoteUser);

    void onDisconnectByLocal(NioUserInfo remoteUser);

    void onDisconnectByException(NioUserInfo remoteUser);

    void onFileDisconnectByRemote(long sessionId, NioUserInfo remoteUser);

    void onFileDisconnectByLocal(long sessionId, NioUserInfo remoteUser);

    void onFileDisconnectByException(long sessionId, NioUserInfo remoteUser);

    void reset();

    //消息
    void onReceiveText(String text);

    void onReceivedByteMessage(byte[] bytes);

    void onMessageSendFailed(NioMessage message);

    void cancelTask(long messageId);

    //文件发送
    void onFileSkipped(NioUserInfo remoteUser, NioFileInfo fileInfo);

    boolean onRequestSendFile(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onFileRetry(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onProgress(NioUserInfo remoteUser, NioFileInfo fileInfo, int percent, float speed, long bytes);

    void onFileStopped(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onFileCancelOK(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onFileCancelFailed(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onAllSendCanceled(NioUserInfo remoteUser);

    //文件接收
    void onReceivedFileList(NioUserInfo remoteUser, List<NioFileInfo> fileList);

    void onReceiveFileThumbnail(NioUserInfo remoteUser, NioFileInfo fileInfo, byte[] thumbnail);

    void onFileReceiveStart(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onFileStart(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onProgressUpdate(NioUserInfo remoteUser, NioFileInfo fileInfo, int percent, float speed, long bytes);

    void onFileReceiveEnd(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onFileSentOK(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onFileSentFailed(NioUserInfo remoteUser, NioFileInfo fileInfo);

    void onRequestFileNotFound(NioUserInfo remoteUser);

    void onRequestFileNotPermit(NioUserInfo remoteUser);

    void onAllFileReceived(NioUserInfo remoteUser);

    void onAllReceiveCanceled(NioUserInfo remoteUser);
}
