/*
 * Pairs a command code with one file's info for file-level requests; the constructor sets the
 * inherited messageType to the file-command code, which keeps it apart from plain command
 * messages.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

/**
 * 文件命令消息类型. 
 */
public class NioFileCommandMessage extends NioMessage {

	/** 序列化 ID */
	private static final long serialVersionUID = -3109827402959089369L;

	/** 命令类型 */
	public int commandType;
	
	/** 文件对象. */
	public NioFileInfo fileinfo;

	/** 构造函数. */
	public NioFileCommandMessage() {
		super.messageType = NioMessageUtil.TYPE_MESSAGE_FILE_COMMAND;
	}
}
