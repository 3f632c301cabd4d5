/*
 * Carries a list of file-info entries between peers; the constructor stamps messageType with the
 * file-list code, so a receiver knows to read fileinfoList.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.dao.message;

import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

import java.util.List;

/**
 * 文件列表消息类型. 
 */
public class NioFileListMessage extends NioMessage {

	/** 序列化ID. */
	private static final long serialVersionUID = -4735800689358758928L;

	/** 文件列表信息. */
	public List<NioFileInfo> fileinfoList; 

	/** 构造函数. */
	public NioFileListMessage() {
		super.messageType = NioMessageUtil.TYPE_MESSAGE_FILE_LIST;
	}
}
