/*
 * Carries one command code and a flag saying whether it came from the server; the constructor sets
 * messageType to the command code that receivers dispatch on.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

/**
 * 命令消息类型. 
 */
public class NioCommandMessage extends NioMessage {

	/** 序列化 ID */
	private static final long serialVersionUID = 3663935964048656015L;

	/** 是否来自服务器 */
	public boolean isFromServer = false;

	/** 命令类型 */
	public int commandType;

	/** 构造函数. */
	public NioCommandMessage() {
		super.messageType = NioMessageUtil.TYPE_MESSAGE_COMMAND;
	}
}
