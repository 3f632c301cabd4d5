package beltaza;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

/**
 * Plain record for one entry in a transfer; index and offset start at -1, size and count at 0, and
 * title empty until filled in.
 */
public class TransferFileInfo {
	/** 传送信息索引 */
	public int index = -1;
	/** 传输文件写入时偏移量 */
	public long offset = -1;
	/** 文件大小 */
    public long size = 0;
    /** 文件数量(如果是目录类) */
    public int count = 0;
    /** 文件名称 */
    public String title = "";
    /** 类别(按文件类型) */
    public MimeTypeUtils.MimeType.Category category = null;
}
