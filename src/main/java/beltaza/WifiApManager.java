package beltaza;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalData;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioByteMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.util.WifiUtil;

import java.util.Collection;
import java.util.List;

/**
 * 热点+NIO传输引擎：新手机开热点并监听（createAp），旧手机连热点后连接服务端（connectAp）。
 * NioProcessor 的回调在这里转成 ApEventListener 的事件。
 */
public class WifiApManager implements TransferCallback {

    private static WifiApManager instance;

    private Context context;
    private ApWifiManager apWifi;
    private NioProcessor processor;
    private ApEventListener listener;

    private NioUserInfo remoteUser;
    private ApShareCircleInfo shareCircle;
    private long sessionId;
    private boolean sharing = false;
    private boolean connected = false;
    private boolean scanning = false;

    public static synchronized WifiApManager getInstance() {
        if (instance == null) {
            instance = new WifiApManager();
        }
        return instance;
    }

    /**
     * NioProcessor 的 Handler 绑定调用线程的 Looper，须在主线程调用
     */
    public void init(Context c, String appKey, String appName, String appVersion) {
        context = c.getApplicationContext();
        GlobalData.initAppInfo(appKey, appName, appVersion);
        if (apWifi == null) {
            apWifi = new ApWifiManager(context);
        }
        if (processor == null) {
            processor = new NioProcessor(context);
        }
    }

    public void configure(String account, String nickName, int headImageIndex, String version) {
        processor.createLocalUser(account, nickName, headImageIndex, version);
    }

    public void addListener(ApEventListener l) {
        listener = l;
    }

    /**
     * 未在传输时才可以重新配置
     */
    public boolean isReady() {
        return processor == null || !processor.isRunning();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSharing() {
        return sharing;
    }

    public NioUserInfo getLocalUser() {
        return processor.getLocalUser();
    }

    public WifiConfiguration getWifiConfiguration() {
        return apWifi.getApConfig();
    }

    /**
     * 新手机：打开热点，成功后启动服务端（模式1，绑定端口监听）
     */
    public void createAp(final long sid, final ApShareCircleInfo circle, boolean closeMobile) {
        sessionId = sid;
        shareCircle = circle;
        sharing = true;
        circle.genSSIDAndShareKey();
        apWifi.saveWifiState();
        apWifi.openAp(circle.SSID, circle.shareKey, circle.secretType, closeMobile, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    startServer(sid);
                } else if (msg.what == 3) {
                    sharing = false;
                    notifyServerFailed(sid);
                }
            }
        });
    }

    public boolean startServer(long sid) {
        sessionId = sid;
        sharing = true;
        // 对方按此地址连入文件通道
        if (getLocalUser().ip == null) {
            getLocalUser().ip = HotspotController2.getApIpAddress();
        }
        if (processor.isRunning() || processor.startProcessor(1, this)) {
            SDKLog.debug("server listening on " + getLocalUser().listenPort);
            if (listener != null) {
                listener.onApServerStateOK(sid, shareCircle);
            }
            return true;
        }
        sharing = false;
        notifyServerFailed(sid);
        return false;
    }

    private void notifyServerFailed(long sid) {
        if (listener != null) {
            listener.onApServerStateFailed(sid);
        }
    }

    /**
     * 旧手机：连接热点，连上后以热点的DHCP服务器地址作为服务端地址去连接
     */
    public void connectAp(final long sid, ApShareCircleInfo circle, boolean disableOther) {
        // 加入一次：搜索到此为止，之后的扫描结果不再报给界面
        setScanning(false);
        sessionId = sid;
        shareCircle = circle;
        apWifi.connectToNetwork(circle.SSID, circle.shareKey, circle.secretType, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 259) {
                    WifiHelper2 wifi = new WifiHelper2(context);
                    if (wifi.getIpAddress() != 0) {
                        getLocalUser().ip = Formatter.formatIpAddress(wifi.getIpAddress());
                    }
                    connectServer(sid, Formatter.formatIpAddress(wifi.getServerAddress()), GlobalData.serverPort);
                } else if (msg.what == 260 && listener != null) {
                    listener.onApClientStateFailed(sid);
                }
            }
        }, disableOther);
    }

    /**
     * 启动客户端并连接服务端；客户端也监听，接收端由此连入文件通道
     */
    public void connectServer(long sid, String ip, int port) {
        sessionId = sid;
        if (getLocalUser().ip == null) {
            getLocalUser().ip = WifiUtil.getLocalIpAddress();
        }
        if (!processor.isRunning() && !processor.startProcessor(1, this)) {
            if (listener != null) {
                listener.onApClientStateFailed(sid);
            }
            return;
        }
        NioUserInfo server = new NioUserInfo();
        server.ip = ip;
        server.listenPort = port;
        SDKLog.debug("connect server " + ip + ":" + port);
        processor.connectRemoteUser(server);
    }

    public void sendMessage(NioByteMessage message) {
        if (!processor.sendMessage2(message) && listener != null) {
            listener.onMessageSendFailed(message);
        }
    }

    public void sendFileList(NioUserInfo user, List<NioFileInfo> fileList) {
        processor.sendFileList(user == null ? remoteUser : user, fileList);
    }

    /**
     * 接收端向发送端打开文件通道，逐个请求列表中的文件
     */
    public void receiveFiles(NioUserInfo user, String savePath, List<NioFileInfo> fileList) {
        processor.sendFiles(user == null ? remoteUser : user, savePath, fileList);
    }

    public void stopSendFile(NioUserInfo user) {
        processor.cancelAllSend(user == null ? remoteUser : user);
    }

    /**
     * 通知发送端停止全部发送，对方确认后回调 onAllReceiveFileCancelOK
     */
    public void stopReceiveFile(NioUserInfo user) {
        processor.notifyAllCancel(user == null ? remoteUser : user);
    }

    public void rejectClient(NioUserInfo user) {
        processor.closeUserChannels(user);
    }

    /**
     * 消息缓冲不得小于要发送的消息
     */
    public void setBufferSize(int size) {
        if (size > NioProcessor.fileSendBufferSize) {
            NioProcessor.fileSendBufferSize = size;
            NioProcessor.fileReceiveBufferSize = size;
        }
    }

    public void setScanning(boolean scan) {
        if (scanning == scan) {
            return;
        }
        scanning = scan;
        if (scan) {
            apWifi.registerSearchReceivers(searchHandler);
            apWifi.resetWifi(searchHandler, true);
        } else {
            apWifi.cancelReset(searchHandler);
            apWifi.unregisterSearchReceivers();
            if (listener != null) {
                listener.onApSearchStopped();
            }
        }
    }

    public void startScanning() {
        setScanning(true);
    }

    /**
     * 停止搜索和传输，关闭自己开的热点
     */
    public void setIdleState() {
        setScanning(false);
        if (processor != null) {
            processor.stopProcessor();
        }
        if (sharing) {
            sharing = false;
            final long sid = sessionId;
            apWifi.closeAp(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (listener == null) {
                        return;
                    }
                    if (msg.what == 5) {
                        listener.onApServerStateExitOK(sid);
                    } else if (msg.what == 7) {
                        listener.onApServerStateExitFailed(sid);
                    }
                }
            });
        }
    }

    public void resetState() {
        apWifi.restoreWifiState(null);
        apWifi.resetApState();
    }

    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!scanning || listener == null) {
                return;
            }
            switch (msg.what) {
                case 769:
                    apWifi.refreshShareCircles(this);
                    break;
                case 771:
                    listener.onApScanResult((Collection<ApShareCircleInfo>) msg.obj);
                    break;
                case 772:
                    listener.onApSearchShareStateFailed();
                    break;
                default:
                    break;
            }
        }
    };

    //////////////////////////// TransferCallback ////////////////////////////

    @Override
    public void onRegisterOK(NioUserInfo serverUser, List<NioUserInfo> onlineUsers) {
        remoteUser = serverUser;
        connected = true;
        // 已注册到服务端，等待对方的握手消息(103)
        if (listener != null) {
            listener.onClientExit(sessionId, serverUser);
        }
    }

    @Override
    public void onClientRegistered(NioUserInfo clientUser) {
        remoteUser = clientUser;
        connected = true;
        if (listener != null) {
            listener.onClientConnectIn(clientUser);
        }
    }

    @Override
    public void onConnectFailed(NioUserInfo user) {
        connected = false;
        if (listener != null) {
            listener.onApClientStateFailed(sessionId);
        }
    }

    @Override
    public void onDisconnectByRemote(NioUserInfo user) {
        connected = false;
        if (listener != null) {
            listener.onDisconnectByRemote(user);
        }
    }

    @Override
    public void onDisconnectByLocal(NioUserInfo user) {
        connected = false;
        if (listener != null) {
            listener.onDisconnectByLocal(user);
        }
    }

    @Override
    public void onDisconnectByException(NioUserInfo user) {
        connected = false;
        if (listener != null) {
            listener.onDisconnectByException(user);
        }
    }

    /**
     * sid is the file channel's own id; the listener tells sessions apart by the id this manager
     * was started with.
     */
    @Override
    public void onFileDisconnectByRemote(long sid, NioUserInfo user) {
        if (listener != null) {
            listener.onFileDisconnectByRemote(sessionId, user);
        }
    }

    @Override
    public void onFileDisconnectByLocal(long sid, NioUserInfo user) {
        if (listener != null) {
            listener.onFileDisconnectByLocal(sessionId, user);
        }
    }

    @Override
    public void onFileDisconnectByException(long sid, NioUserInfo user) {
        if (listener != null) {
            listener.onFileDisconnectByException(sessionId, user);
        }
    }

    /**
     * 处理器已停止
     */
    @Override
    public void reset() {
        connected = false;
        remoteUser = null;
        if (listener != null) {
            if (shareCircle != null && sharing) {
                listener.onApServerStateExitOK(sessionId);
            } else {
                listener.onApClientStateExitOK(sessionId, 0);
            }
        }
    }

    @Override
    public void onReceiveText(String text) {
        if (listener != null) {
            listener.onStringEvent(text);
        }
    }

    @Override
    public void onReceivedByteMessage(byte[] bytes) {
        if (listener != null) {
            listener.onReceiveByteMessage(bytes);
        }
    }

    @Override
    public void onMessageSendFailed(NioMessage message) {
        if (listener != null) {
            listener.onMessageSendFailed(message);
        }
    }

    @Override
    public void cancelTask(long messageId) {
        SDKLog.debug("message sent: " + messageId);
    }

    @Override
    public void onFileSkipped(NioUserInfo user, NioFileInfo fileInfo) {
        // 对方请求该文件，发送前按实际长度修正大小
        if (listener != null) {
            listener.onPrepareSendFile(user, fileInfo);
        }
    }

    @Override
    public boolean onRequestSendFile(NioUserInfo user, NioFileInfo fileInfo) {
        return listener != null && listener.onRequestSendFile(user, fileInfo);
    }

    @Override
    public void onFileRetry(NioUserInfo user, NioFileInfo fileInfo) {
        if (listener != null) {
            listener.onBeginSendFile(user, fileInfo);
        }
    }

    @Override
    public void onProgress(NioUserInfo user, NioFileInfo fileInfo, int percent, float speed, long bytes) {
        if (listener != null) {
            // length 是文件长度：percent * length / 100 为已发字节
            listener.onSendFileProgress(user, fileInfo, percent, speed, fileInfo.fileSize);
        }
    }

    @Override
    public void onFileStopped(NioUserInfo user, NioFileInfo fileInfo) {
        if (listener != null) {
            listener.onSendFileOK(user, fileInfo);
        }
    }

    @Override
    public void onFileCancelOK(NioUserInfo user, NioFileInfo fileInfo) {
        if (listener != null) {
            listener.onSendFileCancelOK(user, fileInfo);
        }
    }

    @Override
    public void onFileCancelFailed(NioUserInfo user, NioFileInfo fileInfo) {
        if (listener != null) {
            listener.onSendFileFailed(user, fileInfo);
        }
    }

    @Override
    public void onAllSendCanceled(NioUserInfo user) {
        if (listener != null) {
            listener.onAllSendFileCancelOK(user);
        }
    }

    @Override
    public void onReceivedFileList(NioUserInfo user, List<NioFileInfo> fileList) {
        if (listener != null) {
            listener.onReceiveFileList(user, fileList);
        }
    }

    @Override
    public void onReceiveFileThumbnail(NioUserInfo user, NioFileInfo fileInfo, byte[] thumbnail) {
        if (listener != null) {
            listener.onReceiveBytes(user, fileInfo, thumbnail);
        }
    }

    @Override
    public void onFileReceiveStart(NioUserInfo user, NioFileInfo fileInfo) {
        if (listener != null) {
            listener.onBeginReceiveFile(user, fileInfo);
        }
    }

    @Override
    public void onFileStart(NioUserInfo user, NioFileInfo fileInfo) {
        if (listener != null) {
            listener.onFileEvent(user, fileInfo);
        }
    }

    @Override
    public void onProgressUpdate(NioUserInfo user, NioFileInfo fileInfo, int percent, float speed, long bytes) {
        if (listener != null) {
            listener.onReceiveFileProgress(user, fileInfo, percent, speed, fileInfo.fileSize);
        }
    }

    @Override
    public void onFileReceiveEnd(NioUserInfo user, NioFileInfo fileInfo) {
        if (listener != null) {
            listener.onReceiveFileOK(user, fileInfo);
        }
    }

    /**
     * 接收被取消（errorCode 为 0）
     */
    @Override
    public void onFileSentOK(NioUserInfo user, NioFileInfo fileInfo) {
        if (listener != null) {
            listener.onReceiveFileCancelled(user, fileInfo);
        }
    }

    @Override
    public void onFileSentFailed(NioUserInfo user, NioFileInfo fileInfo) {
        if (listener != null) {
            listener.onReceiveFileFailed(user, fileInfo);
        }
    }

    @Override
    public void onRequestFileNotFound(NioUserInfo user) {
        SDKLog.error("requested file not found on " + user);
    }

    @Override
    public void onRequestFileNotPermit(NioUserInfo user) {
        SDKLog.error("requested file not readable on " + user);
    }

    @Override
    public void onAllFileReceived(NioUserInfo user) {
        if (listener != null) {
            listener.onReceiveStopped(user);
        }
    }

    @Override
    public void onAllReceiveCanceled(NioUserInfo user) {
        if (listener != null) {
            listener.onAllReceiveFileCancelOK(user);
        }
    }
}
