/*
 * Final message type holding a single text string; the constructor sets messageType to the text
 * code, so receivers can read the text field.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

/**
 * 文本消息类型. 
 */
public final class NioTextMessage extends NioMessage {

	/** 序列化 ID. */
	private static final long serialVersionUID = 3663935964048656015L;

	/** 文本消息内容. */
	public String text;

	/** 构造函数. */
	public NioTextMessage() {
		super.messageType = NioMessageUtil.TYPE_MESSAGE_TEXT;
	}
}
