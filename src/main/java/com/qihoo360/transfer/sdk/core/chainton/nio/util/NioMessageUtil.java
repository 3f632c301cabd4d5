package com.qihoo360.transfer.sdk.core.chainton.nio.util;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioByteMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioCommandMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioFileCommandMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioFileListMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioFileThumbnailMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioOpTypeMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioRegisterInfoMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioRegisterOKMessage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * 工具类 NioMessageUtil .
 */
public class NioMessageUtil {

	/** 消息数据的类型 - 命令. */
	public static final int TYPE_MESSAGE_COMMAND = 0x0130;

	/** 消息数据的类型 - 文本. */
	public static final int TYPE_MESSAGE_TEXT = 0x0150;

	/** 消息数据的类型 - 字节数组. */
	public static final int TYPE_MESSAGE_BYTE = 0x0210;

	/** 消息数据的类型 - 文件命令. */
	public static final int TYPE_MESSAGE_FILE_COMMAND = 0x0140;
	/**
	 * Type tags set by the matching message constructors; keep each value distinct from the other
	 * TYPE_ constants.
	 */
	public static final int TYPE_MESSAGE_FILE_THUMBNAIL = 0x0160;
	public static final int TYPE_MESSAGE_FILE_LIST = 0x0170;
	public static final int TYPE_MESSAGE_FILE_SEND = 0x0180;

	/** 消息数据的类型 - 文件发送方注册信息. */
	public static final int TYPE_REGISTER_INFO = 0x0120;

	/** 消息数据的类型 - 文件发送接收方注册信息. */
	public static final int TYPE_REGISTER_OK = 0x1021;

	/** 消息数据的类型 - 操作类型. */
	public static final int TYPE_MESSAGE_OPTYPE = 0x0100;

	/** 命令消息 - 文件请求命令之: 请求操作类型. */
	public static final int NIO_COMMAND_REQUEST_OPTYPE = 0x1020;

	/** 命令消息 - 正常断链. */
	public static final int NIO_COMMAND_QUIT_NORMAL = 0x1040;

	/** 命令消息 - 正常断链-ok. */
	public static final int NIO_COMMAND_QUIT_NORMAL_OK = 0x1050;

	/** 命令消息 - 正常断链. */
	public static final int NIO_COMMAND_PROCESSOR_QUIT_NORMAL = 0x1041;

	/** 命令消息 - 正常断链-ok. */
	public static final int NIO_COMMAND_PROCESSOR_QUIT_NORMAL_OK = 0x1051;

	/** 命令消息 - 文件请求命令之: 请求框注册信息. */
	public static final int NIO_COMMAND_REQUEST_REGISTER = 0x1030;

	/** 命令消息 - 心跳监测消息. */
	public static final int NIO_COMMAND_ALIVE = 0x1010;

	/** 命令消息 - 心跳监测消息确认. */
	public static final int NIO_COMMAND_ALIVE_OK = 0x1011;

	/** 命令消息 - 文件发送方-发送文件方等待命令. */
	public static final int NIO_COMMAND_FILE_SEND_READY = 0x1105;

	/** 命令消息 - 文件接收方-接收文件方等待命令. */
	public static final int NIO_COMMAND_FILE_RECEIVE_READY = 0x1106;

	/** 命令消息 - 发送文件信息请求. */
	public static final int NIO_COMMAND_FILE_REQUEST = 0x1103;

	/** 命令消息 - 发送文件信息请求的ok返回. */
	public static final int NIO_COMMAND_FILE_REMOTE_RECEIVE_OK = 0x1107;

	/** 命令消息 - 不存在的文件信息消息. */
	public static final int NIO_COMMAND_FILE_NOT_FOUND = 0x1108;

	/** 命令消息 - 无效的文件信息消息. */
	public static final int NIO_COMMAND_FILE_INVALID = 0x1109;

	/** 命令消息 - 缩略图请求. */
	public static final int NIO_COMMAND_FILE_THUMBNAIL_REQUEST = 0x1120;

	/** 命令消息 - 缩略图不存在. */
	public static final int NIO_COMMAND_FILE_THUMBNAIL_NOT_FOUND = 0x1121;

	/** 命令消息 - 取消文件传输. */
	public static final int NIO_COMMAND_FILE_CANCEL_SEND = 0x1150;

	/** 命令消息 - 取消文件传输-ok. */
	public static final int NIO_COMMAND_FILE_CANCEL_SEND_OK = 0x1151;

	/** 命令消息 - 取消全部文件传输. */
	public static final int NIO_COMMAND_FILE_CANCEL_SEND_ALL = 0x1153;

	/** 命令消息 - 取消全部文件传输-ok. */
	public static final int NIO_COMMAND_FILE_CANCEL_SEND_ALL_OK = 0x1154;

	/** 命令消息 - 文件传送失败. */
	public static final int NIO_COMMAND_FILE_SEND_FAILED = 0x11051;

	// 操作类型值=文件类型
	public static final int CHANNEL_OP_TYPE_FILE = 2;

	// 操作类型值=消息类型
	public static final int CHANNEL_OP_TYPE_MESSAGE = 1;

	/**
	 * 生成一个简单的命令消息.
	 * 
	 * @param fromUser
	 *            发送者
	 * @param toUser
	 *            接收者
	 * @param commandType
	 *            类型
	 * @return 命令消息
	 */
	public static NioCommandMessage createCommandMessage(NioUserInfo fromUser, NioUserInfo toUser, int commandType) {
		// Only sender, receiver and command type are set; sessionID stays 0 and isFromServer stays
		// false.
		NioCommandMessage commandMessage = new NioCommandMessage();
		commandMessage.fromUser = fromUser;
		commandMessage.commandType = commandType;
		commandMessage.toUser = toUser;
		return commandMessage;
	}

	/**
	 * 生成 注册信息.
	 * 
	 * @param fromUser
	 *            发送者
	 * @param toUser
	 *            接收者
	 * @return 注册信息命令
	 */
	public static NioRegisterInfoMessage createRegisterInfoMessage(NioUserInfo fromUser, NioUserInfo toUser) {
		// No payload; the message carries only the two users and its type tag.
		NioRegisterInfoMessage message = new NioRegisterInfoMessage();
		message.fromUser = fromUser;
		message.toUser = toUser;
		return message;
	}

	/**
	 * 
	 * generate registerOKMessage.
	 * 
	 * @param fromUser
	 * @param toUser
	 * @param registerinfoList
	 * @return ok
	 */
	public static NioRegisterOKMessage createRegisterOKMessage(NioUserInfo fromUser, NioUserInfo toUser,
			List<NioUserInfo> registerinfoList) {
		// The list is stored by reference, not copied, so later changes by the caller show up in
		// the message.
		NioRegisterOKMessage message = new NioRegisterOKMessage();
		message.fromUser = fromUser;
		message.toUser = toUser;
		message.registerinfoList = registerinfoList;
		return message;
	}

	/**
	 * 
	 * generate createFileListMessage.
	 * 
	 * @param fromUser
	 * @param toUser
	 * @param fileinfoList
	 * @return filelist
	 */
	public static NioFileListMessage createFileListMessage(NioUserInfo fromUser, NioUserInfo toUser,
			List<NioFileInfo> fileinfoList) {
		// The list is stored by reference, not copied; the caller must not change it if the
		// message should stay as built.
		NioFileListMessage fileListMessage = new NioFileListMessage();
		fileListMessage.fromUser = fromUser;
		fileListMessage.fileinfoList = fileinfoList;
		fileListMessage.toUser = toUser;
		return fileListMessage;
	}

	/**
	 * 
	 * generate createFileThumbnailMessage.
	 * 
	 * @param fromUser
	 * @param toUser
	 * @param fileinfo
	 * @param filePath
	 * @return thumbnailMessage
	 * @throws IOException
	 *             e
	 */
	public static NioFileThumbnailMessage createFileThumbnailMessage(NioUserInfo fromUser, NioUserInfo toUser,
			NioFileInfo fileinfo, String filePath) throws IOException {
		// Returns null when nothing exists at filePath, so callers must check the result before
		// using it.
		File thumbnailFile = new File(filePath); // 缩略图对象
		NioFileThumbnailMessage thumbnailMessage = null;

		if (thumbnailFile.exists()) {
			thumbnailMessage = new NioFileThumbnailMessage();
			thumbnailMessage.fromUser = fromUser;
			// The buffer is sized from the file length at this moment; readFully then needs
			// exactly that many bytes or throws EOFException.
			thumbnailMessage.thumbnailByte = new byte[(int) thumbnailFile.length()];
			// 读取缩略图字节
			RandomAccessFile raf = new RandomAccessFile(thumbnailFile, "r");
			// A read failure propagates as IOException and no message is returned.
			raf.readFully(thumbnailMessage.thumbnailByte);
			raf.close();
			thumbnailMessage.fileinfo = fileinfo;
			thumbnailMessage.toUser = toUser;
		}
		return thumbnailMessage;
	}

	/**
	 * 
	 * 生成 创建命令发送的Message generate createFileCommandMessage.
	 * 
	 * @param sessionID
	 * @param fromUser
	 * @param toUser
	 * @param commandType
	 * @param fileinfo
	 * @return commandMessage
	 */
	public static NioFileCommandMessage createFileCommandMessage(long sessionID, NioUserInfo fromUser, NioUserInfo toUser,
			int commandType, NioFileInfo fileinfo) {
		// Unlike createCommandMessage, this sets sessionID, tying the file command to a session.
		NioFileCommandMessage commandMessage = new NioFileCommandMessage();
		commandMessage.fromUser = fromUser;
		commandMessage.commandType = commandType;
		commandMessage.sessionID = sessionID;
		commandMessage.fileinfo = fileinfo;
		commandMessage.toUser = toUser;
		return commandMessage;
	}

	/**
	 * 生成操作类型消息.
	 * 
	 * @param fromUser
	 *            发送者
	 * @param toUser
	 *            接受者
	 * @param optype
	 *            操作类型
	 * @return 操作类型消息
	 */
	public static NioOpTypeMessage createOpTypeMessage(long sessionID, NioUserInfo fromUser, NioUserInfo toUser, int optype) {
		// Pass CHANNEL_OP_TYPE_MESSAGE (1) or CHANNEL_OP_TYPE_FILE (2); the value replaces the
		// constructor default of 1.
		NioOpTypeMessage opTypeMessage = new NioOpTypeMessage();
		opTypeMessage.fromUser = fromUser;
		opTypeMessage.sessionID = sessionID;
		opTypeMessage.optype = optype;
		opTypeMessage.toUser = toUser;
		return opTypeMessage;
	}

	/**
	 * 生成 字节流消息.
	 * 
	 * @param fromUser
	 *            来自用户
	 * @param toUser
	 *            到用户
	 * @param messageData
	 *            字节数组
	 * @return 字节数组消息
	 */
	public static NioByteMessage createByteMessage(NioUserInfo fromUser, NioUserInfo toUser, byte[] messageData) {
		// The array is stored by reference, not copied; later writes by the caller change the
		// payload.
		NioByteMessage byteMessage = new NioByteMessage();
		byteMessage.fromUser = fromUser;
		byteMessage.messageData = messageData;
		byteMessage.toUser = toUser;
		return byteMessage;
	}
}
