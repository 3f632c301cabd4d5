/*
 * Serializable description of one file to send or receive. It holds the file's identity (fileID,
 * uniqueId), size, type, a transfer state and error code from the constants above, and sender and
 * receiver paths, names and thumbnails. The constructor derives fileID from the clock. newCopy
 * copies the descriptive fields but resets the state to TRANSFER_WAITING and the error code to
 * NO_ERROR. equals needs matching fileID, fileType and a non-null sendFileFullPath; hashCode uses
 * only fileID and fileType, a subset of those fields, so equal objects hash alike.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao;

import java.io.Serializable;

/**
 * NIO分享使用的文件信息描述类。如需分享文件，则需要把文件信息打包至此类
 */
public class NioFileInfo implements Serializable {

    private static final long serialVersionUID = -1148160319420156995L;
    /**
     * 等待传输
     */
    public static final int TRANSFER_WAITING = 0x10;
    /**
     * 正在传输
     */
    public static final int TRANSFERING = 0x11;
    /**
     * 传输成功
     */
    public static final int TRANSFER_OK = 0x12;
    /**
     * 传输取消
     */
    public static final int TRANSFER_CANCEL = 0x13;

    /**
     * 传输无错误
     */
    public static final int NO_ERROR = 0x00;
    /**
     * 接收端文件大小不匹配
     */
    public static final int FILE_SIZE_MISMATCH = 0x200;
    /**
     * 频道传输被取消
     */
    public static final int FILE_CHANNEL_CANCELED = 0x210;
    /**
     * 频道有文件传输执行错误
     */
    public static final int FILE_CHANNEL_ERROR = 0x211;
    /**
     * 发送文件时发生IOException
     */
    public static final int FILE_SEND_EXCEPTION = 0x220;
    /**
     * 接收文件时发生IOException
     */
    public static final int FILE_RECEIVE_EXCEPTION = 0x230;
    /**
     * SDCard路径异常
     */
    public static final int SDCARD_PATH_ERROR = 0x310;
    /**
     * 接收方无可用存储空间
     */
    public static final int NO_RECEIVE_SPACE_LEFT = 0x311;
    /**
     * 发送文件未找到
     */
    public static final int SEND_FILE_NOT_FOUND = 0x320;
    /**
     * 发送文件访问失败
     */
    public static final int SEND_FILE_ACCESS_ERROR = 0x321;
    /**
     * 接收文件创建失败
     */
    public static final int RECEIVE_FILE_CREATE_ERROR = 0x330;

    /**
     * 所要传输文件的唯一标识符，请填写能唯一确定一个文件的字段。使用后进行接口传参时，传参数NioFileInfo请使用方法
     * newCopy()返回的副本
     */
    public long fileID;
    /**
     * 所要传输文件的自定义唯一标识符
     */
    public String uniqueId;
    /**
     * 所要传输文件的实际大小，请填写实际文件大小
     */
    public long fileSize;
    /**
     * 所要传输文件的展示名字，请填写用户所看到的文件名。如为照片，可直接把文件名填入
     */
    public String fileDisplayName;
    /**
     * 所要传输文件的内容类型
     */
    public int fileType;
    /**
     * 传输状态请参考常量值
     */
    public int fileState = TRANSFER_WAITING;
    /***
     * 发送文件路径
     */
    public String sendFileFullPath;
    /**
     * 接收文件时是否需要直接接收在SDCard目录下
     */
    public boolean isNeedReceiveSDCardRoot = true;
    /**
     * 是否覆盖已经接收的文件
     */
    public boolean isReceiveFileOverwrite = false;
    /**
     * 接收文件保存路径
     */
    public String receiveFileFullPath;
    /**
     * 发送文件名
     */
    public String sendFileName;
    /**
     * 接收文件名
     */
    public String receiveFileName;
    /**
     * 发送文件缩略图
     */
    public String sendFileThumbnail;
    /**
     * 接受文件缩略图
     */
    public String receiveFileThumbnail;
    /**
     * 错误码
     */
    public int errorCode = 0;
    /**
     * 扩展字段，用于传入额外的信息(序列化后，该参数同样传送）
     */
    public String extra;

    /**
     * fileID由当前时间与hashCode生成
     */
    public NioFileInfo() {
        // Current milliseconds plus the identity hash; for example, 1,000,000 ms with hash 42
        // gives 1000042. Nothing checks the sum for uniqueness.
        this.fileID = System.currentTimeMillis() + System.identityHashCode(this);
    }

    /**
     * 根据自身复制一个新副本
     */
    public NioFileInfo newCopy() {
        // The new object first gets its own clock-based fileID, which the next line overwrites.
        // The copy keeps the original identity, so it equals the source whenever the send path is
        // set.
        NioFileInfo fileInfo = new NioFileInfo();
        fileInfo.fileID = this.fileID;
        fileInfo.uniqueId = this.uniqueId;
        fileInfo.fileSize = this.fileSize;
        fileInfo.fileDisplayName = this.fileDisplayName;
        // State and error code are reset rather than copied, so a copy of a finished or failed
        // transfer starts as a fresh pending one.
        fileInfo.fileState = TRANSFER_WAITING;
        fileInfo.fileType = this.fileType;

        fileInfo.receiveFileFullPath = this.receiveFileFullPath;
        fileInfo.isNeedReceiveSDCardRoot = this.isNeedReceiveSDCardRoot;
        fileInfo.receiveFileName = this.receiveFileName;
        fileInfo.receiveFileThumbnail = this.receiveFileThumbnail;

        fileInfo.sendFileFullPath = this.sendFileFullPath;
        fileInfo.sendFileName = this.sendFileName;
        fileInfo.sendFileThumbnail = this.sendFileThumbnail;

        fileInfo.errorCode = NO_ERROR;
        fileInfo.extra = this.extra;
        fileInfo.isReceiveFileOverwrite = this.isReceiveFileOverwrite;
        return fileInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NioFileInfo) {
            NioFileInfo fileCenterInfo = (NioFileInfo) o;
            // A matching fileID alone is not enough. Because isSamePath rejects null, two
            // instances without a send path are never equal to each other.
            if ((fileCenterInfo.fileID == this.fileID) &&
                    (fileCenterInfo.fileType == this.fileType) &&
                    isSamePath(fileCenterInfo.sendFileFullPath, this.sendFileFullPath)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit fileID into 32 bits by XORing its halves, then mixes in fileType; for
        // example, fileID 5 and fileType 2 give 31*5+2 = 157.
        return 31 * (int) (fileID ^ (fileID >>> 32)) + fileType;
    }

    // 判断两个路径是否相同，任一为null时视为不同
    private boolean isSamePath(String fileID, String curFileID) {
        if ((fileID == null) || (curFileID == null) || !fileID.equals(curFileID)) {
            return false;
        } else {
            return true;
        }
    }
}
