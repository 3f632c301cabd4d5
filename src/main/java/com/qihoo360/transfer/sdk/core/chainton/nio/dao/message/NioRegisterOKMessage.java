/*
 * Answers a registration with the list of registered users; the constructor sets messageType to
 * the register-OK code, which receivers check before they read registerinfoList.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

import java.util.List;

/**
 * 注册成功消息. 
 */
public class NioRegisterOKMessage extends NioMessage {

	/** 序列化 ID. */
	private static final long serialVersionUID = 8401488498934860584L;

	/** 注册 用户列表信息. */
	public List<NioUserInfo> registerinfoList;

	/** 构造函数. */
	public NioRegisterOKMessage() {
		super.messageType = NioMessageUtil.TYPE_REGISTER_OK;
	}
}
