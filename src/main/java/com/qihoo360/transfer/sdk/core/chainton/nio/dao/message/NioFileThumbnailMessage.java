/*
 * Carries one file's info together with the raw bytes of its thumbnail image; the constructor tags
 * it with the thumbnail message code for dispatch.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

/**
 * 文件缩略图消息. 
 */
public class NioFileThumbnailMessage extends NioMessage{

	/** 序列化 ID */
	private static final long serialVersionUID = -7427454814498873141L;

	/** 文件对象. */
	public NioFileInfo fileinfo;
	
	/** 缩略图 二进制. */
	public byte[] thumbnailByte;
	
	/** 构造函数. */
	public NioFileThumbnailMessage() {
		super.messageType = NioMessageUtil.TYPE_MESSAGE_FILE_THUMBNAIL;
	}
}
