/*
 * Registration message with no fields of its own: it relies on the inherited sender and receiver,
 * and its constructor sets the register-info code.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

/**
 * 注册信息消息. 
 */
public class NioRegisterInfoMessage extends NioMessage {

	/** 序列化ID. */
	private static final long serialVersionUID = 5049247607341754277L;

	/** 构造函数. */
	public NioRegisterInfoMessage() {
		super.messageType = NioMessageUtil.TYPE_REGISTER_INFO;
	}

}
