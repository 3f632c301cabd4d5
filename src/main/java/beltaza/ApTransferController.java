/*
 * Connects the app's transfer screens to a WifiApManager hotspot session. It starts or joins a
 * hotspot, tracks the one peer it talks to, and turns file, message and link events into calls on
 * separately registered callbacks. setDeviceName must run first, because it creates wifiAp and the
 * share circle; setHandler and most other methods use them without a null check. The millisecond
 * time of the latest createAp or connectAp call serves as a session id, and session events
 * carrying another id are dropped. Incoming byte messages are deserialized into Payload objects:
 * code 103 goes to the connect callback, and any other code goes to every MessageListener.
 */
package beltaza;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.ShareCircleInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SerializeUtil;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioByteMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.core.msg.payload.Payload;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApTransferController implements ApEventListener, TransferController {

    /**
     * Holds the application context rather than the one passed in; it is used only for the
     * media-scan broadcast in onReceiveFileOK.
     */
    private Context context;
    /**
     * Receives empty message 1000 or 1001 for the current session's server state; after release it
     * is null and those posts stop.
     */
    private Handler handler;
    private ExitCallback exitCallback = null;
    private ConnectCallback connectCallback = null;
    private SearchCallback searchCallback;
    private ClientCallback clientCallback;
    private SendFileCallback sendFileCallback;
    private ReceiveFileCallback receiveFileCallback;
    private StopFileCallback stopFileCallback;

    /**
     * Kept in registration order without duplicates. onReceiveByteMessage walks it with a
     * for-each, so a listener must not add or remove listeners inside onMessageReceived, or the
     * ArrayList iterator throws ConcurrentModificationException.
     */
    private ArrayList<MessageListener> messageListeners = new ArrayList<MessageListener>();

    /**
     * Singleton session manager, set by setDeviceName or addStatusListener; most methods
     * dereference it without a null check.
     */
    private WifiApManager wifiAp;
    private ApShareCircleInfo shareCircle;

    /**
     * Session id: the millisecond time of the last setHandler or joinShareCircle call. For
     * example, after a new hotspot starts at 5000, an event still tagged 4000 from the old session
     * is ignored.
     */
    private long startTime = 0;
    /**
     * Peer that sendFiles, sendFile, sendMessage and both stop calls address; set when a client
     * connects in or exits, and passed to wifiAp as null if no peer has arrived.
     */
    private NioUserInfo client;
    /**
     * The one peer admitted to the hotspot; while non-null, a connecting user with another uni_id
     * is rejected. It is cleared by setHandler, destroyInstance and the disconnect handlers.
     */
    private NioUserInfo currentClient = null;

    /**
     * Stays null until the first onSendFileOK, so send progress before that reports speed 0.
     */
    private SpeedMeter sendSpeedMonitor;
    private SpeedMeter receiveSpeedMonitor;
    /**
     * Last totalProgress seen by onReceiveFileProgress; it is also what updateSpeed gets when a
     * send or receive finishes.
     */
    private float progress = 0;

    public ApTransferController(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Asks the singleton directly, so it answers even before setDeviceName has run.
     */
    @Override
    public boolean isReady() {
        return WifiApManager.getInstance().isReady();
    }

    /**
     * Must run before setHandler and joinShareCircle. It initializes and configures the
     * WifiApManager singleton, builds the share circle from the local nickname, and registers this
     * controller for AP events.
     */
    @Override
    public void setDeviceName(String deviceName) {
        wifiAp = WifiApManager.getInstance();
        wifiAp.init(context, "360HJ-", "360Transfer", "1.0");
        wifiAp.configure(AppInitializer.deviceId, deviceName, 0, DeviceInfo.getVersionName(AppContext.getContext()));
        shareCircle = ApShareCircleInfo.createApShareCircleInfo(wifiAp.getLocalUser().nickName, 19, 1);

        wifiAp.addListener(this);
    }

    /**
     * Besides storing the handler, this starts a new hotspot session: startTime becomes the id
     * passed to createAp, and currentClient is cleared so the next client to connect is admitted.
     */
    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;

        startTime = System.currentTimeMillis();
        TransferLog.logWarn("createWifiAndService", startTime + "");
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "*** search ****");
        }

        wifiAp.createAp(startTime, shareCircle, true);
        this.currentClient = null;
    }

    /**
     * Returns false until wifiAp exists.
     */
    @Override
    public boolean isConnected() {
        return wifiAp != null ? wifiAp.isConnected() : false;
    }

    /**
     * The callback runs synchronously before anything is sent; the serialized payload goes to
     * targetUser, not to the stored client.
     */
    @Override
    public void connectUserWithCallback(NioUserInfo targetUser, AcceptCallback callback) {
        TransferLog.logWarn("Send", "*** acceptClient ***");
        if (callback != null) {
            callback.onAcceptDone();
        }
        // 103：握手消息，附带本机用户信息
        byte[] bytes = SerializeUtil.serialize(new Payload(103, wifiAp.getLocalUser()));
        int msgLength = bytes.length;
        wifiAp.sendMessage(NioMessageUtil.createByteMessage(wifiAp.getLocalUser(), targetUser, bytes));
    }

    /**
     * Rejects targetUser through wifiAp.rejectClient; no connection is made here.
     */
    @Override
    public void connectUser(NioUserInfo targetUser) {
        if (DebugFlags.enabled) {
            TransferLog.logWarn("Send", "*** rejectClient ***");
        }
        wifiAp.rejectClient(targetUser);
    }

    /**
     * Only stores the callback for server-exit and client connect or disconnect events; scanning
     * is not started.
     */
    @Override
    public void addScanListener(ClientCallback callback) {
        this.clientCallback = callback;
    }

    /**
     * Puts wifiAp into its idle state, the same call destroyInstance makes.
     */
    @Override
    public void stopScan() {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***call destory setIdleState ***>>");
        }
        wifiAp.setIdleState();
    }

    /**
     * Stores the callback for scan results and search failure, then turns scanning on. If wifiAp
     * is missing it is fetched, but without the init and configure that setDeviceName performs.
     */
    @Override
    public void addStatusListener(SearchCallback callback) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "*** search ****");
        }

        this.searchCallback = callback;
        if (wifiAp == null) {
            wifiAp = WifiApManager.getInstance();
        }
        wifiAp.setScanning(true);
    }

    @Override
    public boolean isSharing() {
        return wifiAp != null ? wifiAp.isSharing() : false;
    }

    /**
     * Joining side: stores both callbacks, opens a new session id and connects to the given
     * circle, so replies from older sessions are then ignored. wifiAp must already exist.
     */
    @Override
    public void joinShareCircle(ApShareCircleInfo shareCircle, ConnectCallback callback, ReceiveFileCallback receiveFileCallback) {
        this.connectCallback = callback;
        this.receiveFileCallback = receiveFileCallback;
        startTime = System.currentTimeMillis();
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "*** connect ****");
        }
        wifiAp.connectAp(startTime, shareCircle, true);
    }

    /**
     * Only drops the search and connect callbacks; the hotspot link itself is left as it is.
     */
    @Override
    public void disconnect() {
        this.searchCallback = null;
        this.connectCallback = null;
    }

    /**
     * With the handler gone, onApServerStateOK and onApServerStateFailed stop posting.
     */
    @Override
    public void release() {
        this.handler = null;
    }

    /**
     * Sends to the stored client, not to a chosen peer; before any client connects, that peer is
     * null.
     */
    @Override
    public void sendFiles(List<NioFileInfo> fileList, SendFileCallback callback) {
        this.sendFileCallback = callback;
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "*** sendFilelist ****");
        }
        wifiAp.sendFileList(client, fileList);
    }

    /**
     * Wraps one file into a single-entry list. File.length() gives 0 for a missing file, and
     * onPrepareSendFile later rechecks the size.
     */
    @Override
    public void sendFile(File file, SendFileCallback callback) {
        List<NioFileInfo> fileList = new ArrayList<NioFileInfo>();
        NioFileInfo info = new NioFileInfo();
        info.sendFileName = file.getName();
        info.sendFileFullPath = file.getAbsolutePath();
        info.fileSize = file.length();
        info.isReceiveFileOverwrite = false;

        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "Send File>>" + info.sendFileFullPath + "/isOverwrite:" + info.isReceiveFileOverwrite);
        }

        sendFileCallback = callback;
        fileList.add(info);

        // Before sending, records the peer's account and nickname in device_id.xml and in
        // TransferSettings.currentPath and previousPath.
        if (client != null) {
            SharedPrefsHelper.putSharedString("client_device_id", client.account, "device_id.xml");
            SharedPrefsHelper.putSharedString("client_device_name", client.nickName, "device_id.xml");
            TransferSettings.getInstance().currentPath = client.account;
            TransferSettings.getInstance().previousPath = client.nickName;
        }
        wifiAp.sendFileList(client, fileList);
    }

    @Override
    public void addFileListener(SendFileCallback callback) {
        this.sendFileCallback = callback;
    }

    /**
     * Stores the stop callback and asks wifiAp to stop receiving from client; completion arrives
     * through onAllReceiveFileCancelOK.
     */
    @Override
    public void removeConnectListener(StopFileCallback callback) {
        this.stopFileCallback = callback;
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "*** stopReceiveFile ****");
        }
        wifiAp.stopReceiveFile(client);

    }

    @Override
    public void refresh() {
        wifiAp.resetState();
    }

    /**
     * Stores the stop callback and asks wifiAp to stop sending to client; completion arrives
     * through onAllSendFileCancelOK.
     */
    @Override
    public void addConnectListener(StopFileCallback callback) {
        this.stopFileCallback = callback;
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "*** stopSendFile ****");
        }
        wifiAp.stopSendFile(client);
    }

    @Override
    public WifiConfiguration getWifiConfig() {
        return wifiAp.getWifiConfiguration();
    }

    @Override
    public void startScan() {
        wifiAp.startScanning();
    }

    /**
     * Only the current session posts. With startTime 5000, a sessionId of 4000 is dropped, and
     * 5000 posts 1000 if a handler is set.
     */
    @Override
    public void onApServerStateOK(long sessionId, ShareCircleInfo circle) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApServerStateOK***[" + sessionId + ":" + this.startTime);
        }
        if (sessionId == this.startTime) {
            if (handler != null)
                handler.sendEmptyMessage(1000);
        }
    }

    /**
     * Same session check as onApServerStateOK, posting 1001 instead.
     */
    @Override
    public void onApServerStateFailed(long sessionId) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApServerStateFailed***[" + sessionId + ":" + this.startTime);
        }
        if (sessionId == this.startTime) {
            if (handler != null)
                handler.sendEmptyMessage(1001);
        }
    }

    /**
     * The three server-exit handlers notify identically and check no session id, so an exit from
     * any session reaches both callbacks.
     */
    @Override
    public void onApServerStateExitOK(long sessionId) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApServerStateExitOK***[" + sessionId + ":" + this.startTime);
        }
        if (exitCallback != null) {
            exitCallback.onExitDone();
        }
        if (clientCallback != null) {
            clientCallback.onServerExit();
        }
    }

    @Override
    public void onApServerStateExitFailed(long sessionId) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApServerStateExitFailed***[" + sessionId + ":" + this.startTime);
        }
        if (exitCallback != null) {
            exitCallback.onExitDone();
        }
        if (clientCallback != null) {
            clientCallback.onServerExit();
        }
    }

    @Override
    public void onApServerStateExitAbnormal(long sessionId) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApServerStateExitAbnormal***[" + sessionId + ":" + this.startTime);
        }
        if (exitCallback != null) {
            exitCallback.onExitDone();
        }
        if (clientCallback != null) {
            clientCallback.onServerExit();
        }
    }

    /**
     * Admits one client at a time. While currentClient is A, a user B with another uni_id is
     * rejected and nothing else changes. A reconnecting, or any user while currentClient is null,
     * becomes both currentClient and the send target; a null user is admitted too and clears both.
     */
    @Override
    public void onClientConnectIn(NioUserInfo user) {
        TransferLog.logError("Send", "*** onClientConnectIn ***" + (user == null ? "client NULL" : user.account));
        if (this.currentClient != null && user != null && this.currentClient.uni_id != user.uni_id) {
            wifiAp.rejectClient(user);
            TransferLog.logWarn("Send", " 有另一部手机在传输中接入>>" + user.account);
        } else {
            this.currentClient = user;
            client = user;
            if (clientCallback != null) {
                clientCallback.onClientConnected(user);
            }
        }
    }

    /**
     * Serializes the payload and sends it to client. If serialization yields null, the size logs
     * as 0 and null bytes are still handed on. The callback fires as soon as wifiAp.sendMessage
     * returns.
     */
    @Override
    public void sendMessage(Payload msg, SendMessageCallback callback) {
        int bufferSize = 0;
        byte[] msgs = SerializeUtil.serialize(msg);
        if (msgs != null) {
            bufferSize = msgs.length;
        }
        TransferLog.logError("Send", "***sendMessage***>>> Msg Send Serialize:" + bufferSize);
        if (DebugFlags.enabled) {
            TransferLog.logInfo(">>>>>>>>>>>>>", "[sendMessage]" + msgs);
        }
        NioByteMessage bmsg = NioMessageUtil.createByteMessage(wifiAp.getLocalUser(), client, msgs);
        wifiAp.sendMessage(bmsg);
        if (callback != null) {
            callback.onMessageSent();
        }
    }

    /**
     * contains uses equals, so a listener equal to one already registered is not added again.
     */
    @Override
    public void addDeviceListener(MessageListener deviceEventListener) {
        if (!this.messageListeners.contains(deviceEventListener)) {
            this.messageListeners.add(deviceEventListener);
        }
    }

    @Override
    public void removeDeviceListener(MessageListener deviceEventListener) {
        if (this.messageListeners.contains(deviceEventListener)) {
            this.messageListeners.remove(deviceEventListener);
        }
    }

    /**
     * For the current session only, the exiting user becomes client before connectCallback is
     * told.
     */
    @Override
    public void onClientExit(long sessionId, NioUserInfo client) {

        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onClientExit***[" + sessionId + ":" + this.startTime);
        }
        if (sessionId == this.startTime) {
            this.client = client;
            if (connectCallback != null) {
                connectCallback.onClientExit(client);
            }
        }
    }

    /**
     * Joining side: a failure for the current session id reaches connectCallback, and failures
     * from older sessions are ignored.
     */
    @Override
    public void onApClientStateFailed(long sessionId) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApClientStateFailed***[" + sessionId + ":" + this.startTime);
        }
        if (sessionId == this.startTime) {
            if (connectCallback != null) {
                connectCallback.onConnectFailed();
            }
        }
    }

    @Override
    public void onApClientStateExitOK(long sessionId, int causeCode) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApClientStateExitOK***[" + sessionId + ":" + this.startTime);
        }
        if (exitCallback != null) {
            exitCallback.onExitDone();
        }
    }

    @Override
    public void onApClientStateExitFailed(long sessionId) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApClientStateExitFailed***[" + sessionId + ":" + this.startTime);
        }
        if (exitCallback != null) {
            exitCallback.onExitDone();
        }
    }

    @Override
    public void onSearchCancelled() {
    }

    /**
     * Passes the collection through unchanged; without a search callback, the results are dropped.
     */
    @Override
    public void onApScanResult(Collection<ApShareCircleInfo> scanResult) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApSearchNewScanResult***");
        }
        if (searchCallback != null) {
            searchCallback.onScanResult(scanResult);
        }
    }

    @Override
    public void onApSearchStopped() {

    }

    @Override
    public void onApNameChanged(String apName) {
    }

    @Override
    public void onApSearchShareStateFailed() {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApSearchShareStateFailed***");
        }
        if (searchCallback != null) {
            searchCallback.onSearchFailed();
        }
    }

    @Override
    public void onApSearchShareStateExitOK() {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApSearchShareStateExitOK***");
        }
    }

    @Override
    public void onApSearchShareStateExitFailed() {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApSearchShareStateExitFailed***");
        }
    }

    @Override
    public void onApSearchShareStateExitAbnormal() {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onApSearchShareStateExitAbnormal***");
        }
    }

    @Override
    public void onApSearchPaused() {
    }

    @Override
    public void onApSearchResumed() {
    }

    @Override
    public void onApSearchReset() {
    }

    @Override
    public void onMessageSendFailed(NioMessage msg) {
        if (DebugFlags.enabled)
            TransferLog.logError("Send", "***onMessageSendFailedb***[" + System.currentTimeMillis() + "]");

    }

    /**
     * Always answers false.
     */
    @Override
    public boolean onRequestSendFile(NioUserInfo client, NioFileInfo info) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onRequestSendFile***[" + System.currentTimeMillis() + "]");
        }
        return false;
    }

    /**
     * Starts SpeedMeter timing, keyed by the full send path, before telling the callback.
     */
    @Override
    public void onBeginSendFile(NioUserInfo remoteUser, NioFileInfo fileInfo) {
        TransferLog.logInfo("Send", "###onBeginSendFile###" + fileInfo.sendFileFullPath + "[" + System.currentTimeMillis() + "]");

        SpeedMeter.getInstance().startTiming(fileInfo.sendFileFullPath);

        if (sendFileCallback != null) {
            sendFileCallback.onBeginSendFile(fileInfo);
        }

    }

    /**
     * Current bytes are percent * length / 100 in long arithmetic; for example, 40 and 2,000,000
     * give 800,000. The total passed is sendFile.fileSize, and speed stays 0 until
     * sendSpeedMonitor exists and has a total set.
     */
    @Override
    public void onSendFileProgress(NioUserInfo client, NioFileInfo sendFile, int percent, float totalPercent, long length) {
        if (sendFileCallback != null) {

            long speed = 0;
            if (sendSpeedMonitor != null && sendSpeedMonitor.isTotalSet()) {
                sendSpeedMonitor.updateSpeedFromRemaining(length);
                speed = sendSpeedMonitor.getSpeed();
            }
            sendFileCallback.onSendProgress(percent * length / 100, sendFile.fileSize, speed, sendFile.sendFileFullPath);

            sendFileCallback.onSendFileProgress(client, sendFile, percent, totalPercent, sendFile.fileSize);
        }

    }

    /**
     * Reports the file as done, then sends a final 100 percent progress with a null user and 0
     * total, then deletes a .zpk source.
     */
    @Override
    public void onSendFileOK(NioUserInfo client, NioFileInfo sendFile) {

        if (DebugFlags.enabled) {
            TransferLog.logInfo("Send", "onSendFileOK sendPath =>" + sendFile.sendFileFullPath + "|| recPath =>" + sendFile.receiveFileFullPath + "[" + (System.currentTimeMillis()) + "]");
        }

        long speed = 0;
        if (sendSpeedMonitor == null) {
            sendSpeedMonitor = SpeedMeter.getInstance();
        }
        if (sendSpeedMonitor.isTotalSet()) {
            sendSpeedMonitor.updateSpeed(sendFile.fileSize, progress);
            speed = sendSpeedMonitor.getSpeed();
        }

        if (sendFileCallback != null) {
            sendFileCallback.onSendFileDone(sendFile, speed);
            sendFileCallback.onSendFileProgress(null, sendFile, 100, 0f, sendFile.fileSize);
        }
        // Deletion failures are ignored: the result of File.delete is not checked and any
        // exception is swallowed.
        if (sendFile.sendFileFullPath.endsWith(".zpk")) {
            // 发送完成后删除 .zpk 文件
            try {
                File nowFile = new File(sendFile.sendFileFullPath);
                if (DebugFlags.enabled) {
                    TransferLog.logError("Send", "delete " + sendFile.sendFileFullPath + " !!");
                }
                nowFile.delete();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onSendFileFailed(NioUserInfo client, NioFileInfo transferFileInfo) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onSendFileFailed***" + transferFileInfo.sendFileFullPath + "[" + System.currentTimeMillis());
        }
        if (sendFileCallback != null) {
            sendFileCallback.onSendFileFailed();
        }
    }

    @Override
    public void onSendFileCancelOK(NioUserInfo remoteUser, NioFileInfo fileInfo) {

        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onSendFileCancelOK***" + fileInfo.sendFileFullPath + "[" + System.currentTimeMillis() + "]");
        }
    }

    /**
     * Completes addConnectListener's stop request by calling onAllSendFileCancelled.
     */
    @Override
    public void onAllSendFileCancelOK(NioUserInfo remoteUser) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onAllSendFileCancelOK***" + "[" + System.currentTimeMillis() + "]");
        }
        if (stopFileCallback != null) {
            stopFileCallback.onAllSendFileCancelled();
        }
    }

    /**
     * Rebases each sender-supplied receive path under the storage root before handing the list to
     * wifiAp. A null path is only logged, and that entry is still passed on.
     */
    @Override
    public void onReceiveFileList(NioUserInfo client, List<NioFileInfo> fileList) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onReceiveFileList***" + "[" + System.currentTimeMillis() + "]");
        }
        // 将接收路径补全为存储根目录下的完整路径
        for (NioFileInfo fileinfo : fileList) {
            if (null != fileinfo.receiveFileFullPath) {
                // One path with a '..' segment ends the method before receiveFiles, so the whole
                // list is refused; entries handled earlier in the loop keep their rebased paths.
                if (hasParentSegment(fileinfo.receiveFileFullPath)) {
                    TransferLog.logInfo("WifiAPImpl", "receiveFileFullPath rejected");
                    return;
                }
                // Both forms gain exactly one separator: "/DCIM/a.jpg" and "DCIM/a.jpg" each
                // become root + "/DCIM/a.jpg".
                if (fileinfo.receiveFileFullPath.startsWith("/")) {
                    fileinfo.receiveFileFullPath = StorageManager2.getRootPath() + fileinfo.receiveFileFullPath;
                } else {
                    fileinfo.receiveFileFullPath = StorageManager2.getRootPath() + "/" + fileinfo.receiveFileFullPath;
                }
            } else {
                TransferLog.logInfo("WifiAPImpl", "receiveFileFullPath is null");
            }
            // Set on every entry, whether or not it had a path.
            fileinfo.isNeedReceiveSDCardRoot = false;
        }
        // Root plus DebugFlags.receiveFolder, passed to receiveFiles alongside the per-file paths.
        String savePath = StorageManager2.getRootPath() + "/" + DebugFlags.receiveFolder;

        wifiAp.receiveFiles(client, savePath, fileList);
    }

    /**
     * Splits on both / and \ and looks for a segment equal to "..": "a/../b" and "a\..\b" match,
     * while "a..b" and ".../x" do not.
     */
    private static boolean hasParentSegment(String path) {
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceiveBytes(NioUserInfo client, NioFileInfo receiveFileInfo, byte[] bytes) {


    }

    @Override
    public void onClientReady(NioUserInfo remoteUser) {
    }

    @Override
    public void onClientPaused(NioUserInfo remoteUser) {
    }

    /**
     * Times by the sender's full path, the same key onBeginSendFile uses.
     */
    @Override
    public void onBeginReceiveFile(NioUserInfo client, NioFileInfo fileInfo) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onBeginReceiveFile***" + fileInfo.sendFileFullPath + "[" + System.currentTimeMillis() + "]");
        }
        SpeedMeter.getInstance().startTiming(fileInfo.sendFileFullPath);
        if (receiveFileCallback != null) {
            receiveFileCallback.onBeginReceiveFile(fileInfo);
        }
    }

    /**
     * progress is stored before the filter, so even skipped 360Transfer.json or transfer.prepare
     * entries change the value later given to updateSpeed. For delivered files, percent 25 with
     * length 4000 reports 1000 bytes.
     */
    @Override
    public void onReceiveFileProgress(NioUserInfo client, NioFileInfo receiveFile, int progress, float totalProgress, long length) {
        this.progress = totalProgress;
        if ((!receiveFile.sendFileName.endsWith("360Transfer.json")) && (!receiveFile.sendFileFullPath.endsWith("transfer.prepare"))) {
            if (this.receiveFileCallback != null) {
                long speed = 0;
                if (receiveSpeedMonitor == null) {
                    receiveSpeedMonitor = SpeedMeter.getInstance();
                }
                if (receiveSpeedMonitor.isTotalSet()) {
                    receiveSpeedMonitor.updateSpeedFromRemaining(length);
                    speed = receiveSpeedMonitor.getSpeed();
                }
                this.receiveFileCallback.onReceiveProgress(progress * length / 100, receiveFile.fileSize, speed, receiveFile.sendFileFullPath);
                this.receiveFileCallback.onReceiveFileProgress(client, receiveFile, progress, totalProgress, receiveFile.fileSize);
            }

        }

    }

    /**
     * After the callback, image, video and audio files, judged by the category of the receive
     * path, are announced with ACTION_MEDIA_SCANNER_SCAN_FILE so the media store picks them up.
     */
    @Override
    public void onReceiveFileOK(NioUserInfo client, NioFileInfo receiveFile) {
        if (DebugFlags.enabled) {
            TransferLog.logInfo("Send", "*** onReceiveFileOK>>>" + receiveFile.receiveFileFullPath + "[" + System.currentTimeMillis() + "]");
        }

        if (receiveFileCallback != null) {
            long speed = 0;
            if (receiveSpeedMonitor == null) {
                receiveSpeedMonitor = SpeedMeter.getInstance();
            }
            if (receiveSpeedMonitor.isTotalSet()) {
                receiveSpeedMonitor.updateSpeed(receiveFile.fileSize, progress);
                speed = receiveSpeedMonitor.getSpeed();
            }
            receiveFileCallback.onReceiveFileDone(receiveFile, speed);
        }

        MimeTypeUtils.MimeType.Category cat = StorageManager2.categoryOf(receiveFile.receiveFileFullPath);
        if (cat == MimeTypeUtils.MimeType.Category.IMAGE || cat == MimeTypeUtils.MimeType.Category.VIDEO
                || cat == MimeTypeUtils.MimeType.Category.AUDIO) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(receiveFile.receiveFileFullPath);
            Uri uri = AndroidUtilsCompat.getUriForFile(context, file, intent);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onReceiveFileFailed(NioUserInfo client, NioFileInfo transferFileInfo) {
    }

    @Override
    public void onReceiveFileCancelled(NioUserInfo remoteUser, NioFileInfo fileInfo) {
    }

    /**
     * Completes removeConnectListener's stop request by calling onAllReceiveFileCancelled.
     */
    @Override
    public void onAllReceiveFileCancelOK(NioUserInfo remoteUser) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***onAllReceiveFileCancelOK***" + "[" + System.currentTimeMillis() + "]");
        }
        if (stopFileCallback != null) {
            stopFileCallback.onAllReceiveFileCancelled();
        }
    }

    @Override
    public void onReceiveStopped(NioUserInfo remoteUser) {
    }

    @Override
    public void onStringEvent(String event) {
    }

    /**
     * Dispatches by payload code. Null means undecodable and goes to onInvalidMessage; 103 carries
     * a NioUserInfo for onClientAccepted; any other code goes to each MessageListener in
     * registration order. A ClassCastException from either cast is only logged, and other
     * exceptions propagate.
     */
    @Override
    public void onReceiveByteMessage(byte[] bs) {
        if (DebugFlags.enabled) {
            TransferLog.logWarn("WifiAPImpl", "onReceiveByteMessage");
        }

        Object misObj = SerializeUtil.deserialize(bs);
        if (DebugFlags.enabled) {
            TransferLog.logInfo("Send", "****onReceiveByteMessage***" + "[" + System.currentTimeMillis() + "]");
        }
        if (DebugFlags.enabled) {
            TransferLog.logInfo("Send", ">>> recMsg byte array:" + (bs == null ? "NULL" : bs.length));
        }
        if (DebugFlags.enabled) {
            TransferLog.logInfo("Send", ">>> recMsg unserialize Message :" + misObj);
        }
        try {
            Payload msg = (Payload) SerializeUtil.deserialize(bs);
            if (msg == null) {
                if (connectCallback != null) {
                    connectCallback.onInvalidMessage();
                }
            } else {
                if (msg.code == 103)
                { // 收到握手消息，记录对方用户信息
                    NioUserInfo serverClient = (NioUserInfo) msg.data;
                    // A peer without a version gets "2.10--" before the callback sees it.
                    if (serverClient.version == null)
                        serverClient.version = "2.10--";
                    if (connectCallback != null) {
                        connectCallback.onClientAccepted(serverClient);
                    }
                } else if (messageListeners != null) {
                    for (MessageListener listener : messageListeners) {
                        listener.onMessageReceived(msg);
                    }
                }
            }
        } catch (ClassCastException e1)
        {
            if (DebugFlags.enabled) {
                TransferLog.logInfo("onReceiveByteMessage", "message error");
            }
        }

    }

    /**
     * When connectCallback is set, currentClient is cleared right away, so the block below does
     * nothing. Only without it are sendFileCallback and clientCallback told, and only when the
     * uni_id matches currentClient.
     */
    @Override
    public void onDisconnectByRemote(NioUserInfo remoteUser) {
        TransferLog.logInfo("Send", "****onDisconnectByRemote***" + "[" + System.currentTimeMillis() + "]");
        if (connectCallback != null) {
            connectCallback.onDisconnectByRemote();
            currentClient = null;
        }
        if (currentClient != null && remoteUser != null) { // 主客户端才进行通知
            if (this.currentClient.uni_id == remoteUser.uni_id) {
                currentClient = null;
                if (sendFileCallback != null) {
                    sendFileCallback.onSendClientExit();
                }
                if (clientCallback != null) {
                    clientCallback.onClientDisconnected(remoteUser);
                }
            }
        }
    }

    /**
     * Same dispatch as onDisconnectByRemote, using the local-disconnect callback.
     */
    @Override
    public void onDisconnectByLocal(NioUserInfo remoteUser) {
        TransferLog.logInfo("Send", "****onDisconnectByLocal***" + "[" + System.currentTimeMillis() + "]");
        if (connectCallback != null) {
            connectCallback.onDisconnectByLocal();
            currentClient = null;
        }
        if (currentClient != null && remoteUser != null) { // 主客户端才进行通知
            if (this.currentClient.uni_id == remoteUser.uni_id) {
                currentClient = null;
                if (sendFileCallback != null) {
                    sendFileCallback.onSendClientExit();
                }
                if (clientCallback != null) {
                    clientCallback.onClientDisconnected(remoteUser);
                }
            }
        }
    }

    /**
     * Same dispatch as onDisconnectByRemote, using the exception callback and extra logging.
     */
    @Override
    public void onDisconnectByException(NioUserInfo remoteUser) {
        TransferLog.logInfo("Send", "###onDisconnectByException###" + "[" + System.currentTimeMillis() + "]");
        if (connectCallback != null) {
            connectCallback.onDisconnectByException();
            currentClient = null;
        }
        if (currentClient != null && remoteUser != null) { // 主客户端才进行通知
            if (this.currentClient.uni_id == remoteUser.uni_id) {
                currentClient = null;
                if (sendFileCallback != null) {
                    TransferLog.logInfo("WifiAPImpl", "[onSendClientExit]");
                    sendFileCallback.onSendClientExit();
                }
                if (clientCallback != null) {
                    TransferLog.logInfo("WifiAPImpl", "[onClientExit]");
                    clientCallback.onClientDisconnected(remoteUser);
                }
            }
        }
    }

    /**
     * For the current session, a file link lost by exception counts as a send failure; other
     * sessions are ignored.
     */
    @Override
    public void onFileDisconnectByException(long uid, NioUserInfo remoteUser) {

        TransferLog.logInfo("Send", "###onFileDisconnectByException###" + "[" + System.currentTimeMillis() + "]");
        if (uid == startTime) {
            if (sendFileCallback != null) {
                TransferLog.logInfo("WifiAPImpl", "[onSendFileFailed]");
                sendFileCallback.onSendFileFailed();
            }
        }
    }

    @Override
    public void onFileDisconnectByLocal(long uid, NioUserInfo remoteUser) {
        TransferLog.logInfo("Send", "****onFileDisconnectByLocal***" + "[" + System.currentTimeMillis() + "]");
        if (uid == startTime) {
            if (sendFileCallback != null)
                sendFileCallback.onFileConnectionLost();
        }

    }

    /**
     * With no send callback registered, the loss is recorded by setting
     * TransferSettings.smsSelected instead.
     */
    @Override
    public void onFileDisconnectByRemote(long uid, NioUserInfo remoteUser) {
        TransferLog.logInfo("Send", "****onFileDisconnectByRemote***" + "[" + System.currentTimeMillis() + "]");
        if (uid != this.startTime)
            return;

        if (sendFileCallback != null) {
            sendFileCallback.onFileConnectionLost();
        } else {
            TransferSettings.getInstance().smsSelected = true;
        }

    }

    @Override
    public void onFileEvent(NioUserInfo remoteUser, NioFileInfo fileInfo) {

    }

    /**
     * File.length() returns 0 for a missing file, so a vanished source is recorded as size 0; the
     * final log line prints both sizes either way.
     */
    @Override
    public void onPrepareSendFile(NioUserInfo ui, NioFileInfo sendFileInfo) {
        // 以实际文件长度修正记录的大小
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "onPrepareSendFile fileinfo =>" + sendFileInfo.sendFileFullPath + "[" + (System.currentTimeMillis()) + "]");
        }
        File file = new File(sendFileInfo.sendFileFullPath);
        if (sendFileInfo.fileSize != file.length()) {
            sendFileInfo.fileSize = file.length();
            if (DebugFlags.enabled) {
                TransferLog.logInfo("Send", "修正大小");
            }
        }
        TransferLog.logError("Send", sendFileInfo.sendFileFullPath + " =>NioFileInfo size:" + sendFileInfo.fileSize + "; 实际大小：" + file.length());
    }

    /**
     * Passes sizeType through as wifiAp's buffer size; it does nothing before wifiAp exists.
     */
    @Override
    public void setMode(int sizeType) {
        if (DebugFlags.enabled) {
            TransferLog.logError("Send", "***setMessageBuffer***bufferSize=" + sizeType + "[" + System.currentTimeMillis() + "]");
        }
        if (wifiAp != null) {
            wifiAp.setBufferSize(sizeType);
        }
    }


    /**
     * Only stores the callback; unlike joinShareCircle, no session starts.
     */
    @Override
    public void addShareCircleListener(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public void addShareListener(ReceiveFileCallback receiveFileCallback) {
        this.receiveFileCallback = receiveFileCallback;
    }

    /**
     * 结束本次会话：停止搜索和传输，关闭自己开的热点
     */
    @Override
    public void destroyInstance() {
        if (wifiAp != null) {
            wifiAp.setIdleState();
        }
        // Only the peer references are reset; registered callbacks stay until clearClientCallBack.
        client = null;
        currentClient = null;
    }

    /**
     * Leaves searchCallback and handler in place; disconnect and release clear those.
     */
    @Override
    public void clearClientCallBack() {
        sendFileCallback = null;
        receiveFileCallback = null;
        stopFileCallback = null;
        connectCallback = null;
        clientCallback = null;
        messageListeners.clear();
    }

}
