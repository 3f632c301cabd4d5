package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;

import java.io.Serializable;

/**
 * 数据模型类 NioMessage 消息基类.
 */
public class NioMessage implements Serializable {

	/**
	 * Subclasses set messageType in their constructors; messageID adds hashCode to the creation
	 * time, so it is not guaranteed unique.
	 */
	private static final long serialVersionUID = -60493618998359116L;

	/** 接收方用户信息. */
	public NioUserInfo toUser;

	/** 发送方用户信息. */
	public NioUserInfo fromUser;

	/** 消息对应的 会话ID. */
	public long sessionID = 0;

	/** 消息 ID. */
	public long messageID = System.currentTimeMillis() + hashCode();

	/** 消息 类型. */
	public int messageType;

}
