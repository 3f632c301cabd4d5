package beltaza;

import android.content.Context;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

/**
 * One entry for the screens: the local data source, the send session (SendDataCenter) and what
 * the new phone received (RecoverStore), with their per-category counts.
 */
public class TransferFacade {
    private static TransferFacade instance;

    private DataSource dataSource = new DataSource();

    public static synchronized TransferFacade getInstance() {
        if (instance == null) {
            instance = new TransferFacade();
        }
        return instance;
    }

    public synchronized DataSource getDataSource() {
        return dataSource;
    }

    public DataSource getDataProvider() {
        return getDataSource();
    }

    public DataSource getMediaProvider() {
        return getDataSource();
    }

    /**
     * Drops what was loaded, so the next load reads the phone anew.
     */
    public synchronized void clearData() {
        dataSource = new DataSource();
    }

    /* old phone */

    public void startTransfer(Context context, SendDataCenter.SendListener listener) {
        SendDataCenter.getInstance().setListener(listener);
        SendDataCenter.getInstance().prepareSend(context);
    }

    /**
     * The new phone has room: the list goes out and the files follow its request (102).
     */
    public void stopTransfer(Context context) {
        SendDataCenter.getInstance().saveFileList(context);
    }

    /**
     * Hands the send session's events to listener; null leaves nobody listening.
     */
    public void resumeTransfer(Context context, SendDataCenter.SendListener listener) {
        SendDataCenter.getInstance().setListener(listener);
    }

    /** Items of the category chosen for sending. */
    public int getTransferCount(Category category) {
        return SendDataCenter.getInstance().getCount(category);
    }

    /** Items of the category sent so far. */
    public int getTransferSize(Category category) {
        return SendDataCenter.getInstance().getSentCount(category);
    }

    /* new phone */

    public void setStatsListener(RecoverStore.ReceiveListener listener) {
        RecoverStore.getInstance().setListener(listener);
    }

    public void recordFile(Context context, NioFileInfo fileInfo, long speed) {
        RecoverStore.getInstance().onFileReceived(context, fileInfo, speed);
    }

    public void recordTransfer(long size, long totalSize, long time, String fullPath) {
        RecoverStore.getInstance().updateProgress(size, totalSize, time, fullPath);
    }

    public void recordProgress(NioUserInfo user, NioFileInfo fileInfo, int progress, float avg, long speed) {
        RecoverStore.getInstance().reportFileProgress(user, fileInfo, progress, avg, speed);
    }

    /** Items of the category the old phone announced. */
    public int getFileCount(Category category) {
        return RecoverStore.getInstance().getReceiveTotal(category);
    }

    /** Items of the category received. */
    public int getFileSize(Category category) {
        return RecoverStore.getInstance().getSucceed(category);
    }

    /** Items of the category restored on this phone. */
    public int getFileTotal(Category category) {
        return RecoverStore.getInstance().getRecovered(category);
    }
}
