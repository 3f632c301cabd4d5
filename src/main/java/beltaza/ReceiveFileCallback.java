/*
 * Incoming-file events. onReceiveProgress gets percent * length / 100 as current bytes. Progress
 * for names ending 360Transfer.json, or paths ending transfer.prepare, is never delivered.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;

public interface ReceiveFileCallback {

    public void onBeginReceiveFile(NioFileInfo transferFileInfo);

    public void onReceiveFileProgress(NioUserInfo remoteUser, NioFileInfo nioFileInfo, int persent,
                                      float totolPersent, long transferSize);

    public void onReceiveFileDone(NioFileInfo fileInfo, long mSpeed);

    void onReceiveProgress(long current, long total, long speed, String displayName);
}
