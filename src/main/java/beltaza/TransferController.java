/*
 * Declares the operations of a device-to-device transfer link: scanning, connecting to a user or
 * joining a share circle, sending messages and files, and registering callbacks for connection,
 * file, status, device, share-circle and scan events. TransferManager creates ApTransferController
 * as the implementation it hands out.
 */
package beltaza;

import android.net.wifi.WifiConfiguration;
import android.os.Handler;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.core.msg.payload.Payload;

import java.io.File;
import java.util.List;

public interface TransferController {
    public boolean isSharing();
    public boolean isConnected();
    public boolean isReady();
    public void startScan();
    public void stopScan();
    public void release();
    public void disconnect();
    public void refresh();
    public void setMode(int mode);
    public void setDeviceName(String dn);
    public void connectUser(NioUserInfo userInfo);
    /**
     * Unlike connectUser, this variant reports the peer's response to the given AcceptCallback.
     */
    public void connectUserWithCallback(NioUserInfo user, AcceptCallback cb);
    public void joinShareCircle(ApShareCircleInfo shareInfo, ConnectCallback cb,
                                ReceiveFileCallback rfcb);
    public void sendMessage(Payload msg, SendMessageCallback cb);
    public WifiConfiguration getWifiConfig();
    public void setHandler(Handler handler);
    public void sendFile(File fileInfo, SendFileCallback cb);
    public void sendFiles(List<NioFileInfo> filesInfo, SendFileCallback cb);
    /**
     * Only the connect and device listeners have a matching remove method; the others are released
     * through clearClientCallBack, release or destroyInstance.
     */
    public void addConnectListener(StopFileCallback cb);
    public void removeConnectListener(StopFileCallback cb);
    public void addFileListener(SendFileCallback cb);
    public void addStatusListener(SearchCallback cb);
    public void addDeviceListener(MessageListener callback);
    public void removeDeviceListener(MessageListener callback);
    public void addShareCircleListener(ConnectCallback cb);
    public void addScanListener(ClientCallback cb);
    public void addShareListener(ReceiveFileCallback cb);
    public void destroyInstance();
    public void clearClientCallBack();
}
