/*
 * Carries a raw byte-array payload; the constructor tags the inherited messageType with the
 * byte-message code so receivers can pick it out.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

/**
 * 字节消息类型. 
 */
public class NioByteMessage extends NioMessage {

	/** 序列化 ID */
	private static final long serialVersionUID = -1435776465821063314L;

	/** Byte 消息内容 */
	public byte[] messageData;

	/** 构造函数. */
	public NioByteMessage() {
		super.messageType = NioMessageUtil.TYPE_MESSAGE_BYTE;
	}
}
