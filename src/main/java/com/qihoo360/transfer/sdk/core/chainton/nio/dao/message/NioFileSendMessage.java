/*
 * Describes one file to send by its ID, name and path; the constructor sets the inherited
 * messageType to the file-send code for dispatch.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

/**
 * 发送文件消息. 
 */
public class NioFileSendMessage extends NioMessage {

	/** 序列化ID. */
	private static final long serialVersionUID = 4180781009480289318L;

	/** 文件 ID. */
	public long fileID;
	
	/** 文件名. */
	public String fileName;
	
	/** 文件路径. */
	public String filePath;
	
	/**
	 * 构造函数. 
	 */
	public NioFileSendMessage() {
		super.messageType = NioMessageUtil.TYPE_MESSAGE_FILE_SEND;
	}
}
