/*
 * Holds shared timing, buffer-size, retry and channel-shutdown constants for the NIO transfer
 * layer, plus one routine that picks a free file name in a directory. makeUniqueFileName splits
 * off the extension and collects the directory names that have the same extension. It sorts them
 * so numbered copies come in numeric order, then walks them to find the highest consecutive (n)
 * suffix in use, or the first gap. It returns the base name with the next free number and the
 * extension put back.
 */
package com.qihoo360.transfer.sdk.core.chainton.nio.util;

import android.text.TextUtils;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import beltaza.StorageManager2;

/**
 * 工具类：计算工具类.
 */
public final class NioUtil {

	/** socket timeout 60 s. */
	public static final int SOCKET_TIME_OUT = 60 * 1000;

	/** 消息通道合法退出的标志 - NO. */
	public static final int CHANNEL_QUIT_NO = 0;
	/** 消息通道合法退出的标志 - 要主动退出，通知了Remote端. */
	public static final int CHANNEL_QUIT_NOTIFY_REMOTE = 1;
	/** 消息通道合法退出的标志 - Remote端通知可以退出了. 发送 close by normal. */
	public static final int CHANNEL_QUIT_WAIT_REMOTE_ACK = 2;
	/** 消息通道合法退出的标志 - 开始关闭 message channel. */
	public static final int CHANNEL_QUIT_START = 3;
	/** 消息通道合法断链的 超时时间 - 10秒. */
	public static final int CHANNEL_QUIT_TIME_OUT = 10 * 1000;

	/** ACCEPT连接合法退出的标志 - 消息通道 已经关闭. */
	public static final int MESSAGE_CHANNEL_CLOSE_OK = 17;
	/** ACCEPT连接合法退出的标志 - acceptor 通道 除注册通道之外，已经关闭通道并把SESSION 索引去除. */
	public static final int ACCEPTOR_CHANNEL_CLOSE_OK = 16;
	/** ACCEPT连接合法退出的标志 - 文件 通道 除注册通道之外，已经关闭通道. */
	public static final int FILE_CHANNEL_CLOSE_OK = 19;

	/** 消息最大空闲时间. */
	public static final int IDLE_TIME = 15 * 1000;

	/** 文件通道空闲时间. */
	public static final int FILE_IDLE_TIME = 15 * 1000;

	/** 心跳检查检查 空闲时间 ，心跳的失败间隔是10s. */
	public static final int HEART_BEAT_CHECK_TIME_SPAN = 9 * 1000;

	/** 心跳检查检查 间隔时间 - 超时之后主动关闭连接. */
	public static final int HEART_BEAT_TIME_OUT = 10 * 1000;

	/** 轮询选择器 超时时间. */
	public static final int CHANNEL_SELECT_TIME_OUT = 10 * 1000;

	/** 消息发送 Buffer 大小. */
	public static final int MESSAGE_SEND_BUFFER_SIZE = 2048 * 1024;
	/** 消息接收 Buffer 大小. */
	public static final int MESSAGE_RECEIVE_BUFFER_SIZE = 2048 * 1024;
	/** 文件接收 Buffer 大小. */
	public static final int FILE_RECEIVE_BUFFER_SIZE = 64 * 1024;
	/** 文件发送 Buffer 大小. */
	public static final int FILE_SEND_BUFFER_SIZE = 64 * 1024;

	/**
	 * Both paths are built once, when the class initializes, from StorageManager2's root path;
	 * each ends with a slash, so a file name can be appended directly.
	 */
	public static final String NEARFIELD_DIR = StorageManager2.getRootPath() + "/nearfield/";

	public static final String NEARFIELD_TMP_DIR = StorageManager2.getRootPath() + "/nearfield/tmp/";

	/** ACCEPT Socket 发送 Buffer 大小. */
	public static final int SOCKET_SEND_BUFFER_SIZE = 64 * 1024;
	/** ACCEPT Socket 接收 Buffer 大小. */
	public static final int SOCKET_RECEIVE_BUFFER_SIZE = 64 * 1024;
	/** 消息 ACCEPTOR 发送 Buffer 大小. */
	public static final int ACCEPT_MESSAGE_SEND_BUFFER_SIZE = 16 * 1024;
	/** 消息 ACCEPTOR 接收 Buffer 大小. */
	public static final int ACCEPT_MESSAGE_RECEIVE_BUFFER_SIZE = 16 * 1024;
	/** 发送消息失败时，重复发送的次数 - 10000次. */
	public static final int MESSAGE_SEND_RETRY_TIMES = 2 * 5000;
	/** 发送消息失败时，重发间隔时间 - 50ms. */
	public static final int MESSAGE_SEND_RETRY_TIME_SPAN = 50; // 50ms

	/** 计算模块 - 文件传输 速度计算的间隔时间 1000ms. */
	public static final int COMPUTE_FILE_TRANSFER_SPEED_TIME_SPAN = 1000;

	/** 文件发送 最大重传次数 - 3次. */
	public static final int FILE_SEND_RETRY_TIMES = 3;
	/** 发送文件MappedByteBuffer的之大值. */
	public static final int MAX_FILE_MAP_BUFFER_SIZE = 1024 * 1024;// 1MB

	/**
	 * 生产文件名 - 自动添加序号 例如翻译文档(1).txt 翻译文档(2).txt.
	 * 
	 * @param dir
	 *            目标路径
	 * @param fileName
	 *            文件名
	 * @return 唯一的文件名
	 */
	public static String makeUniqueFileName(String dir, String fileName) {
		// A null or empty name comes back unchanged.
		if (TextUtils.isEmpty(fileName)) {
			return fileName;
		}

		File f = new File(dir);

		if (!(f != null && f.exists() && f.isDirectory())) { // 文件所在目录必须是一个目录，否则还是返回原文件名
			return fileName;
		}

		String sPostFix = fileName;
		String sDot = null;
		String sExtend = "";
		// The check dotPos > 0 means a name with a leading dot keeps its whole text as the base
		// and gets no extension; for example report.txt gives base report and extension txt.
		int dotPos = fileName.lastIndexOf(".");
		if (dotPos > 0) {
			sPostFix = fileName.substring(0, dotPos);
			sExtend = fileName.substring(dotPos + 1);
			fileName = sPostFix;
		}

		String[] dirFileNameArray = f != null ? f.list() : null;// 文件列表
		List<String> dirFileNameList = new ArrayList<String>();// 文件列表

		// 后缀名
		if (dirFileNameArray != null && dirFileNameArray.length > 0) {
			for (String element : dirFileNameArray) {
				String postFix = element;
				String extend = "";
				int elementDotPos = element.lastIndexOf(".");
				if (elementDotPos > 0) {
					postFix = element.substring(0, elementDotPos);
					extend = element.substring(elementDotPos + 1);
				}
				// Only names with the same extension compete; when the requested name has no
				// extension, only entries without an extension are kept.
				if (sExtend.equals(extend)) {
					dirFileNameList.add(postFix);
				}
			}
		}

		// 先按长度、再按字母顺序排序，使序号按数值大小排列
		Collections.sort(dirFileNameList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// Ordering by length first keeps, for example, a(9) ahead of a(10), which plain
				// string order would reverse.
				if (lhs.length() != rhs.length()) {
					return lhs.length() - rhs.length();
				}
				return lhs.compareTo(rhs);
			}
		});

		boolean isFoundSame = false;
		int nExisted = 0;
		String sTemp = sPostFix; // 文件名，不包括后缀
		for (String dirItem : dirFileNameList) {
			// An exact match means the requested name is taken, so the entries after it are
			// checked as numbered copies of sTemp.
			if (sTemp.equals(dirItem)) {
				isFoundSame = true;

				int nLeft = dirItem.lastIndexOf("(");
				int nRight = dirItem.lastIndexOf(")");
				// This applies only when the requested base itself ends in (n) just before its
				// dot; dotPos is -1 when there is no extension. For example, a(2).txt switches the
				// base to a and starts counting at 2.
				if (nRight > nLeft && nRight == dotPos - 1) {
					String nIndex = dirItem.substring(nLeft + 1, nRight);

					try {
						nExisted = Integer.parseInt(nIndex);
						sTemp = dirItem.substring(0, nLeft);
						sDot = "";
						isFoundSame = true;
					} catch (NumberFormatException e) {
						SDKLog.log(e.getMessage());
					}
				}

				fileName = dirItem;
				continue;
			}

			// 下一个文件名含有 基本文件名fileName
			if (isFoundSame && dirItem.startsWith(sTemp + "(") && dirItem.endsWith(")")) {
				int nLeft = dirItem.lastIndexOf("(");
				int nRight = dirItem.lastIndexOf(")");
				if (nLeft > 0 && nRight > nLeft + 1) {
					String nIndex = dirItem.substring(nLeft + 1, nRight);
					try {
						int tmpNIndex = Integer.parseInt(nIndex);
						// 用户的比我们的大则认为是命名成功.
						if (tmpNIndex > nExisted + 1) {
							fileName = sTemp + "(" + nExisted + ")";
							break;
						}

						// Records the highest consecutive number seen so far; the step after the
						// loop adds one to it.
						nExisted = tmpNIndex;
						fileName = dirItem;
						sDot = "";
						isFoundSame = true;
					} catch (NumberFormatException e) {
						SDKLog.log(e.getMessage());
					}
				}
			}

		}

		// If nothing matched, fileName is still the plain base, so the original name comes back. A
		// name that is taken gets one past the last recorded suffix, or (1) if no numbered copy
		// was adopted (sDot still null).
		if (isFoundSame) {
			if (sDot != null) {
				int nLeft = fileName.lastIndexOf("(");
				int nRight = fileName.lastIndexOf(")");
				if (nLeft > 0 && nRight > nLeft + 1) {
					String nIndex = fileName.substring(nLeft + 1, nRight);
					try {
						nExisted = Integer.parseInt(nIndex);
						nExisted = nExisted + 1;
						fileName = fileName.substring(0, nLeft + 1) + nExisted + ")";
					} catch (NumberFormatException e) {
						// A suffix that cannot be parsed falls back to the first copy number.
						fileName = sTemp + "(1)";
					}
				} else {
					fileName = sTemp + "(1)";
				}
			} else {
				fileName = sTemp + "(1)";
			}
		}

		// Puts back the extension removed earlier; names without an extension get no dot.
		if (!"".equals(sExtend)) {
			fileName += "." + sExtend;
		}

		return fileName;
	}
}
