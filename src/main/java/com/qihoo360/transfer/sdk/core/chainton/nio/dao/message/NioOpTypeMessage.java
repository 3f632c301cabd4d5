/*
 * Declares what kind of connection a channel carries, with optype starting at 1; the constructor
 * tags messageType with the op-type code.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

/**
 * 操作类型消息.
 */
public class NioOpTypeMessage extends NioMessage {

	private static final long serialVersionUID = 8193438911750015526L;

	/** 操作类型, 连接类型: 1 message; 2 file; */
	public int optype = 1;

	/** 构造函数. */
	public NioOpTypeMessage() {
		super.messageType = NioMessageUtil.TYPE_MESSAGE_OPTYPE;
	}
}
