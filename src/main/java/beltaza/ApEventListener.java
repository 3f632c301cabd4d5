package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.ShareCircleInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;

import java.util.Collection;
import java.util.List;

/**
 * 热点及传输事件监听，WifiApManager 把热点、连接和文件传输的事件交给它
 */
public interface ApEventListener {
    void onApServerStateOK(long sessionId, ShareCircleInfo circle);
    void onApServerStateFailed(long sessionId);
    void onApServerStateExitOK(long sessionId);
    void onApServerStateExitFailed(long sessionId);
    void onApServerStateExitAbnormal(long sessionId);
    void onClientConnectIn(NioUserInfo user);
    void onClientExit(long sessionId, NioUserInfo client);
    void onApClientStateFailed(long sessionId);
    void onApClientStateExitOK(long sessionId, int causeCode);
    void onApClientStateExitFailed(long sessionId);
    void onSearchCancelled();
    void onApScanResult(Collection<ApShareCircleInfo> scanResult);
    void onApSearchStopped();
    void onApNameChanged(String apName);
    void onApSearchShareStateFailed();
    void onApSearchShareStateExitOK();
    void onApSearchShareStateExitFailed();
    void onApSearchShareStateExitAbnormal();
    void onApSearchPaused();
    void onApSearchResumed();
    void onApSearchReset();
    void onMessageSendFailed(NioMessage msg);
    boolean onRequestSendFile(NioUserInfo client, NioFileInfo info);
    void onBeginSendFile(NioUserInfo remoteUser, NioFileInfo fileInfo);
    void onSendFileProgress(NioUserInfo client, NioFileInfo sendFile, int percent, float totalPercent, long length);
    void onSendFileOK(NioUserInfo client, NioFileInfo sendFile);
    void onSendFileFailed(NioUserInfo client, NioFileInfo transferFileInfo);
    void onSendFileCancelOK(NioUserInfo remoteUser, NioFileInfo fileInfo);
    void onAllSendFileCancelOK(NioUserInfo remoteUser);
    void onReceiveFileList(NioUserInfo client, List<NioFileInfo> fileList);
    void onReceiveBytes(NioUserInfo client, NioFileInfo receiveFileInfo, byte[] bytes);
    void onClientReady(NioUserInfo remoteUser);
    void onClientPaused(NioUserInfo remoteUser);
    void onBeginReceiveFile(NioUserInfo client, NioFileInfo fileInfo);
    void onReceiveFileProgress(NioUserInfo client, NioFileInfo receiveFile, int progress, float totalProgress, long length);
    void onReceiveFileOK(NioUserInfo client, NioFileInfo receiveFile);
    void onReceiveFileFailed(NioUserInfo client, NioFileInfo transferFileInfo);
    void onReceiveFileCancelled(NioUserInfo remoteUser, NioFileInfo fileInfo);
    void onAllReceiveFileCancelOK(NioUserInfo remoteUser);
    void onReceiveStopped(NioUserInfo remoteUser);
    void onStringEvent(String event);
    void onReceiveByteMessage(byte[] bs);
    void onDisconnectByRemote(NioUserInfo remoteUser);
    void onDisconnectByLocal(NioUserInfo remoteUser);
    void onDisconnectByException(NioUserInfo remoteUser);
    void onFileDisconnectByException(long uid, NioUserInfo remoteUser);
    void onFileDisconnectByLocal(long uid, NioUserInfo remoteUser);
    void onFileDisconnectByRemote(long uid, NioUserInfo remoteUser);
    void onFileEvent(NioUserInfo remoteUser, NioFileInfo fileInfo);
    void onPrepareSendFile(NioUserInfo ui, NioFileInfo sendFileInfo);
}
