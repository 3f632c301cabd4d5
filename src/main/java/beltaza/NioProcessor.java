/*
 * Drives one near-field transfer endpoint: it opens a user store, builds a message channel, a file
 * channel and an acceptor that share the local user, runs all three on the shared executor, and
 * then acts as their callback. Outgoing requests go through the message channel for commands and
 * the file channel for data. Incoming events come back through the TransferCallback2 methods,
 * which update file state, request the next file, send command replies and forward to the
 * upper-layer TransferCallback. createLocalUser must run before any start method, since both read
 * localUser, and a session id of 0 routes cancels to per-file-id or per-user variants.
 */
package beltaza;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalData;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalThread;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Nio Processor
 *
 */
public class NioProcessor implements TransferCallback2{

	private Context context;
    /**
     * Upper-layer listener, stored by each start call; the forwarding callbacks and the handler's
     * 0x10 case use it without a null check, so they expect a start to have run.
     */
    private TransferCallback callback;
    /**
     * These three components are created together in startProcessorWithTag and cleared together by
     * the handler's 0x10 case or by a start that got port 0; several methods test messageChannel
     * and fileSession for null before using them.
     */
    private MessageChannel messageChannel;
    private NioFileChannel fileSession;
    private NioAcceptor listenTask;
	/**
	 * Store opened under the start tag; each start wipes it and inserts the local user, and
	 * removeUser adds each registering client.
	 */
	private DbOperator userStore;
	private NioUserInfo localUser;
	/**
	 * Last client passed to removeUser; it is only written there.
	 */
	private NioUserInfo remoteUser;
	/**
	 * True only after a start that got a nonzero port; stopProcessor branches on it.
	 */
	private boolean running;
	private int connectMode;
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes; public static and not final, so a change applies
	 * process-wide.
	 */
	public static int fileSendBufferSize = 2 * 1024 * 1024;
	public static int fileReceiveBufferSize = 2 * 1024 * 1024;
	private int sessionSeq;

    /**
     * Carries the shutdown steps. stopProcessor hands it to fileSession.stop, and its 0x11 and
     * 0x13 cases hand it on to the acceptor and message channel stop calls. The no-argument
     * Handler constructor binds it to the looper of the thread that constructs NioProcessor.
     */
    private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x11:
				try {
					if(listenTask!=null)
						listenTask.stop(this);
				} catch (IOException e) {
					SDKLog.error(Log.getStackTraceString(e));
				}
				break;
			// Dropping all three references lets a later start build fresh components, and the
			// upper layer is reset afterwards.
			case 0x10:
				messageChannel = null;
				fileSession = null;
				listenTask = null;
				callback.reset();
				break;
			case 0x13://关闭消息通道
				if(messageChannel!=null) {
					messageChannel.stopMessageChannel(this);
				}
				break;
			default:
				break;
			}
		}
    };

	public NioProcessor(Context cxt) {
		sessionSeq = 0;
		running = false;
		// connectMode stays 5 until a start method stores the caller's mode.
		connectMode = 5;

		context = cxt;
	}

	/**
	 * 启动NIO处理器
	 * 
	 * @return 启动结果 true:成功；false：失败
	 */
	public boolean startProcessor(int mode, TransferCallback callback) {
		// Uses the port set in createLocalUser, which is GlobalData.defaultListenPort; localUser
		// must already exist, or this line throws a NullPointerException.
		return startProcessorOnPort(mode, callback, localUser.listenPort);
	}

	public boolean startProcessorOnPort(int mode, TransferCallback callback,
			int listenPort) {
		return startProcessorWithTag("DefaultProcessorTag", mode, callback,
				listenPort);
	}

	public boolean startProcessorWithTag(String tag, int mode,
			TransferCallback callbackIn, int listenPort) {
		// Order matters here: the store is reduced to just the local user, and every channel
		// registered by an earlier run is closed before the new components are built and
		// registered.
		callback = callbackIn;
		userStore = DbOperator.getInstance(context);
		userStore.open(tag);
		userStore.deleteAllUsers();
		SDKLog.debug("local remoteUserInfo : " + localUser.uni_id);
		userStore.insertUser(localUser);
		connectMode = mode;
		ChannelRegistry.closeAllChannels();
		try {
			messageChannel = new MessageChannel(localUser, this);
			fileSession = new NioFileChannel(localUser, this);
			listenTask = new NioAcceptor(localUser, messageChannel, fileSession);
			ChannelRegistry.setSelector(listenTask);
			ChannelRegistry.setFileSession(fileSession);
			ChannelRegistry.setMessageChannel(messageChannel);
			int probedPort = 0;
			// Mode 0 calls probePort and any other mode calls bindAndListen; the returned port is
			// tested next, where 0 is treated as failure.
			if(mode!=0) {
				probedPort = listenTask.bindAndListen(listenPort);
			}else {
				probedPort = listenTask.probePort(listenPort);
			}
			// Only on success are the acceptor, message channel and file session run on the shared
			// executor and running set. On port 0 the store is closed and the references are
			// cleared, so isRunning stays false.
			if (probedPort != 0) {
				GlobalThread.getExecutor().execute(listenTask);
				GlobalThread.getExecutor().execute(messageChannel);
				GlobalThread.getExecutor().execute(fileSession);
				running = true;
				return true;
			} else {
				userStore.close();
				messageChannel = null;
				fileSession = null;
				listenTask = null;
				return false;
			}
		} catch (IOException e) {
			// An IOException from building or binding returns false, and running is left as it
			// was.
			SDKLog.error(Log.getStackTraceString(e));
			return false;
		}
	}

	/**
	 * The id is the current time in milliseconds, so two users created in the same millisecond
	 * share an id. Calling this again replaces localUser for later starts and messages.
	 */
	public long createLocalUser(String account, String nickName,
			int headImageIndex, String version) {
		localUser = new NioUserInfo();
		long uni_id = System.currentTimeMillis();
		localUser.uni_id = uni_id;
		localUser.account = account;
		localUser.nickName = nickName;
		localUser.headImageIndex = headImageIndex;
		localUser.listenPort = GlobalData.defaultListenPort;
		localUser.version = version;

		return uni_id;
	}

	public NioUserInfo getLocalUser(){
		return localUser;
	}
	
	public boolean isRunning() {
		return running;
	}

	/**
	 * When running, this wipes and closes the store and starts the shutdown chain by handing
	 * messageHandler to fileSession.stop. When not running, it only resets the upper layer.
	 * running is cleared in both branches before anything else happens.
	 */
	public void stopProcessor() {
		if (running) {
			running = false;
			if(userStore!=null&&userStore.isOpen()) {
				userStore.deleteAllUsers();
				userStore.close();
			}
			SDKLog.debug("closeProcessor");
			if(fileSession!=null)
				fileSession.stop(messageHandler);
		}else {
			running = false;
			if(callback!=null)
				callback.reset();
		}
	}

	/**
	 * 连接一个用户
	 * 
	 * @param remoteUserInfo
	 *            上层填充的用户信息
	 */
	public boolean connectRemoteUser(final NioUserInfo remoteUserInfo) {
		// Returns true at once. The connection is made on a new thread, and only a failure is
		// reported back, through onConnectFailed.
		connectWithRetry(remoteUserInfo);
		return true;
	}

	private void connectWithRetry(final NioUserInfo remoteUserInfo){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Retry trace: one first attempt plus five retries. Each failure lowers retry to
				// 4, 3, 2, 1, 0 and sleeps one second; the sixth failure takes it to -1, reports
				// onConnectFailed and ends the loop. Any Throwable, including one from a null
				// messageChannel, counts as a failed attempt.
				int retry = 5;
				while (true) {
					try {
						messageChannel
								.connectClient(remoteUserInfo);
						break;
					} catch (Throwable e) {
						SDKLog.error(Log.getStackTraceString(e));
						--retry;
						if (retry >= 0) {
							SDKLog.debug("newMessageClientChannel：连接异常，1秒后进行重试连接，剩余重试次数为："
									+ retry);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
								SDKLog.debug(Log.getStackTraceString(e1));
							}
						} else {
							SDKLog.debug("newMessageClientChannel：超过：" + retry
									+ "次重试连接失败，返回onConnectServerFailed");
							onConnectFailed(remoteUserInfo);
							break;//如果重试次数达到最大，则返回错误
						}
					}
				}
			}
		}).start();
	}
	
	public boolean isChannelValid(NioUserInfo remoteUserInfo){
		// The file-disconnect callbacks use this to forward events only while the message channel
		// still holds a channel for the user.
		return messageChannel.hasChannel(remoteUserInfo);
	}

	/**
	 * 关闭客户端和客户端连接
	 */
	public void closeUserChannels(NioUserInfo remoteUserInfo) {
		// Closes the message channel's server-side channel and then its client-side channel for
		// this user. Each close logs its own exception, so the second close still runs if the
		// first throws.
		closeMessageChannel(remoteUserInfo);
		closeFileChannel(remoteUserInfo);
	}

	private void closeMessageChannel(NioUserInfo remoteUserInfo) {
		try {
			messageChannel.closeServerChannel(remoteUserInfo);
		} catch (ClosedChannelException e) {
			SDKLog.error(Log.getStackTraceString(e));
		} catch (Exception e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
	}

	private void closeFileChannel(NioUserInfo remoteUserInfo) {
		try {
			messageChannel.closeClientChannel(remoteUserInfo);
		} catch (ClosedChannelException e) {
			SDKLog.error(Log.getStackTraceString(e));
		} catch (Exception e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
	}

	/**
	 * 发送消息到服务器
	 * 
	 * @param message
	 *            消息内容
	 * @return 发送结果，成功返回true，失败返回false，如果服务器端断开连接返回false
	 */
	public boolean sendMessage2(NioMessage message)  {
		// Returns false when the message channel finds no channel for the message's user or when
		// that channel is closed.
		try {
			if (messageChannel!=null) {
				if (messageChannel.sendToUser(message)) {
					SDKLog.debug("nioprocessor: Send message OK.");
				} else {
					SDKLog.debug("nioprocessor: Send message failed, can not find channel by the userid.");
					return false;
				}
			}
		} catch (ClosedChannelException e) {
			SDKLog.error(Log.getStackTraceString(e));
			return false;
		}
		return true;
	}
	
	/**
	 * 发送文件列表
	 */
	public void sendFileList(NioUserInfo remoteUserInfo, List<NioFileInfo> fileList) {
		SDKLog.debug("Begin file transfer test...");
		try {
			SDKLog.debug("发送 filelist... -- remote userid: "
					+ remoteUserInfo + " - 文件数量："
					+ fileList.size());
			// Only the list is sent here, as one message built from localUser, the remote user and
			// the files. Nothing is sent if either component is missing, and a closed channel is
			// only logged.
			if (fileSession !=null && messageChannel != null) {
				messageChannel.sendToUser(NioMessageUtil.createFileListMessage(
						localUser, remoteUserInfo, fileList));
			}
		} catch (ClosedChannelException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
	}

	/**
	 * 使用socket发送文件列表
	 */
	public long sendFiles(NioUserInfo remoteUserInfo, String srcPath, List<NioFileInfo> fileList) {
		// The session id is the current time in milliseconds. It is returned even when opening the
		// send channel fails, whereas sendFilesInSession returns 0 in that case.
		long sessionID = System.currentTimeMillis();
		sendFilesInSession(sessionID, remoteUserInfo, srcPath, fileList);
		return sessionID;
	}
	
	public long sendFilesInSession(long sessionID, NioUserInfo remoteUserInfo, String srcPath, List<NioFileInfo> fileList) {
		// Appends a trailing slash, so "/sdcard/out" becomes "/sdcard/out/". srcPath must be
		// non-empty, because substring(-1, 0) throws on an empty string.
		if (!srcPath.substring(srcPath.length() - 1, srcPath.length()).equals("/")) {
			srcPath += "/";
		}

		// Each entry goes through newCopy before the list is registered with the message channel
		// under this session.
		List<NioFileInfo> fileListNew = copyFileList(fileList);

		// The list is registered under the session id before the send channel opens.
		messageChannel.addReceiveFileList(sessionID, remoteUserInfo, fileListNew,
				srcPath);

		try {
			fileSession.openSendChannel(sessionID, remoteUserInfo, srcPath);
		} catch (IOException e) {
			SDKLog.error(Log.getStackTraceString(e));
			return 0;
		} catch (Exception e) {
			SDKLog.error(Log.getStackTraceString(e));
			return 0;
		}

		return sessionID;
	}

	/**
	 * Builds a new list from newCopy of each entry, in order; an empty input gives an empty list.
	 */
	private List<NioFileInfo> copyFileList(List<NioFileInfo> fileList) {
		List<NioFileInfo> fileListNew = new ArrayList<NioFileInfo>();
		Iterator<NioFileInfo> it = fileList.iterator();

		while (it.hasNext()) {
			NioFileInfo oneFile = new NioFileInfo();
			oneFile = it.next();
			
			fileListNew.add(oneFile.newCopy());
		}

		return fileListNew;
	}

	/**
	 * 取消指定的文件发送（点到点发送）
	 */
	private boolean cancelSendFileInSession(long sessionID, NioUserInfo remoteUserInfo, NioFileInfo oneFile) {
		// A null oneFile becomes file id 0.
		long fileID = (oneFile == null) ? 0 : oneFile.fileID;
		SDKLog.error(" -- cancelSendOneFile -- sessionID: "
				+ sessionID);
		boolean cancelOK = false;
		boolean userFound = true;
		if (messageChannel != null && fileSession!=null) {
			cancelOK = fileSession.cancelSendFile(sessionID, fileID);
			if(!cancelOK) {
				onFileRejected(sessionID, remoteUserInfo, oneFile);
			}
		}else {
			userFound = false;
		}
		// Returns whether both components exist, not whether the cancel worked. When
		// cancelSendFile reports false, onFileRejected sends the 4433 command and the upper-layer
		// cancel result.
		return userFound;
	}

	public boolean cancelSendOneFile(NioUserInfo remoteUserInfo, NioFileInfo oneFile) {
		long fileID = (oneFile == null) ? 0 : oneFile.fileID;
		SDKLog.error(" -- cancelSendOneFile -- userID: "
				+ remoteUserInfo.uni_id);
		boolean userFound = true;
		if (messageChannel != null && fileSession!=null) {
			// cancelSendFileById returns the session the file belonged to. A result of 0 is taken
			// as not found and answered through onFileRejected with session 0; remoteUserInfo must
			// be non-null because its uni_id is logged.
			long sessionID = fileSession.cancelSendFileById(fileID);
			if(sessionID==0) {
				onFileRejected(sessionID, remoteUserInfo, oneFile);
			}
		}else {
			userFound = false;
		}
		return userFound;
	}

	/**
	 * 取消会话内所有文件的发送
	 */
	private boolean cancelAllSendInSession(long sessionID, NioUserInfo remoteUserInfo) {
		boolean cancelOK = false;
		if (messageChannel != null && fileSession!=null) {
			// Passes file id 0, the same value used above for a null file. sendAllCancelOK runs
			// for this session only when the file channel reports success.
			cancelOK = fileSession.cancelSendFile(sessionID, 0);
		}
		if(cancelOK) {
			sendAllCancelOK(sessionID, remoteUserInfo);
		}
		return cancelOK;
	}

	/**
	 * 取消所有的文件发送
	 */
	public boolean cancelAllSend(NioUserInfo remoteUserInfo) {
		boolean cancelOK = false;
		if (messageChannel != null && fileSession!=null) {
			cancelOK = fileSession.cancelAllSendFiles();
		}
		if(cancelOK) {
			// Cancels sends in every session, so success is reported with session 0.
			sendAllCancelOK(0, remoteUserInfo);
		}
		return cancelOK;
	}

	/**
	 * 取消接收指定的文件（点到点传输）
	 */
	private void cancelReceiveFileInSession(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo oneFile) {
		SDKLog.error("NioProcessor: -- cancelReceiveOneFile -- sessionID: "
				+ sessionID);
		// No local channel is touched. This only sends the 4432 command for the file to the remote
		// user, with session 0 when called from cancelReceiveOneFile.
		try {
			messageChannel
					.sendToUser(NioMessageUtil.createFileCommandMessage(
							sessionID, localUser, remoteUserInfo,
							4432,
							oneFile));
			SDKLog.error(" -- onReceivingFileCanceled -- 发送消息通知对方取消发送.");
		} catch (ClosedChannelException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
	}
	
	public void cancelReceiveOneFile(NioUserInfo remoteUserInfo,
			NioFileInfo oneFile) {
		cancelReceiveFileInSession(0, remoteUserInfo, oneFile);
	}
	
	private void cancelReceiveFileIfValid(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo oneFile) {
		SDKLog.error(" -- cancelReceiveOneFile -- " + remoteUserInfo);
		// Tries the file channel first. If the file is not in an open receive there, the message
		// channel is asked to cancel it from the session's list, and only a successful list cancel
		// reports through notifyFileSent with state 16, which skips the next-file step.
		if (messageChannel != null && fileSession!=null) {
			boolean fileFound = fileSession.cancelReceiveFile(sessionID, oneFile.fileID);
			if(!fileFound) {
				boolean taskResult = messageChannel.cancelReceiveFile(sessionID, remoteUserInfo.uni_id, oneFile.fileID);
				if(taskResult) {
				  notifyFileSent(sessionID, remoteUserInfo, oneFile, 16);
				}
			}
		}
	}

	private void cancelReceiveFileByInfo(NioUserInfo remoteUserInfo,
			NioFileInfo oneFile) {
		SDKLog.error(" -- cancelReceiveOneFile -- " + remoteUserInfo);
		if (messageChannel != null && fileSession!=null) {
			// Same two-step cancel, keyed by file id alone. The file channel returns the file's
			// session, 0 means not found, and that 0 is what notifyFileSent then receives.
			long sessionID = fileSession.cancelReceiveFileById(oneFile.fileID);
			if(sessionID==0) {
				boolean taskResult = messageChannel.cancelReceiveOneFile(remoteUserInfo.uni_id, oneFile.fileID);
				if(taskResult) {
				  notifyFileSent(sessionID, remoteUserInfo, oneFile, 16);
				}
			}
		}
	}

	public void notifyAllCancel(NioUserInfo remoteUserInfo) {
		// Sends the 4435 command with session 0 and no file; nothing is cancelled locally.
		try {
			messageChannel
					.sendToUser(NioMessageUtil.createFileCommandMessage(
							0l, localUser, remoteUserInfo,
							4435,
							null));
		} catch (ClosedChannelException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
	}

	/**
	 * 取消会话内所有文件的接收
	 */
	private boolean cancelAllReceiveInSession(long sessionID, NioUserInfo remoteUserInfo) {
		boolean userFound = false;
		if (messageChannel != null && fileSession!=null) {
			// The session is marked cancelled in the message channel before its receives are
			// cancelled in the file channel with file id 0. The file channel's result is returned,
			// or false if a component is missing.
			messageChannel.markSessionCancelled(sessionID);
			userFound = fileSession.cancelReceiveFile(sessionID, 0);
		}
		return userFound;
	}

	private boolean cancelAllReceive(NioUserInfo remoteUserInfo) {
		boolean userFound = false;
		if (messageChannel != null && fileSession!=null) {
			// Per-user variant: the user's files are cleared in the message channel first, then
			// the user's receives in the file channel.
			messageChannel.cancelUserFiles(remoteUserInfo);
			userFound = fileSession.cancelReceiveForUser(remoteUserInfo);
		}
		return userFound;
	}

    @Override
    public void reset() {
        SDKLog.debug("CallBack: onConnectServerOK");
    }

    /**
     * Runs on the retry thread, so the upper layer receives the failure away from the thread that
     * called connectRemoteUser.
     */
    public void onConnectFailed(NioUserInfo remoteUserInfo) {
        SDKLog.debug("CallBack: onConnectServerFailed");
        callback.onConnectFailed(remoteUserInfo);
    }

    /**
     * Handles a client registering with this endpoint: it logs the previous remoteUser, records
     * and stores the new one, sends it a register-OK message carrying every user now in the store,
     * then tells the upper layer. The store insert must come first so the reply's user list
     * includes the client.
     */
    @Override
    public void removeUser(final NioUserInfo clientUserInfo) {
		SDKLog.debug("onRegisterNewClient - clientUserID: " + remoteUser);
		remoteUser = clientUserInfo;

		SDKLog.debug("onRegisterNewUser － " + clientUserInfo.nickName);

		userStore.insertUser(clientUserInfo);

		try {
			messageChannel.sendToUser(NioMessageUtil.createRegisterOKMessage(
					localUser, clientUserInfo, userStore.queryUsers()));
		} catch (ClosedChannelException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
		
		callback.onClientRegistered(clientUserInfo);
    }

	@Override
	public void updateUserList(NioUserInfo senderUserInfo,
			List<NioUserInfo> onlineUserInfoList) {
		SDKLog.debug("CallBack: onRegisterOK");
		callback.onRegisterOK(senderUserInfo, onlineUserInfoList);
	}

	@Override
	public void addFileList(NioUserInfo senderUserInfo, List<NioFileInfo> fileInfoList) {
		SDKLog.debug("onReceivedFileList -- newstyle connect for file transfer");
		callback.onReceivedFileList(senderUserInfo, fileInfoList);
	}

	@Override
	public void receiveFileData(NioUserInfo senderUserInfo,
			NioFileInfo recivedFileInfoList, byte[] fileThumbnail) {
		SDKLog.debug("onReceiveFileThumbnail");
		callback.onReceiveFileThumbnail(senderUserInfo, recivedFileInfoList, fileThumbnail);
	}

	@Override
	public void addFile(NioUserInfo senderUserInfo,
			NioFileInfo recivedFileInfoList) {
	}

	/**
	 * Asks the message channel to request the next file in the session. False means none remain,
	 * so the session's receive channel is closed and completion is reported. finishFileTransfer,
	 * failFileTransfer, onFileReceived and notifyFileSent with state 17 repeat this step.
	 */
	@Override
	public void cancelUserTask(long sessionID, NioUserInfo remoteUserInfo) {
		try {
			if(!messageChannel.requestNextFile(sessionID, remoteUserInfo)) {
				fileSession.closeReceiveChannel(sessionID);
				onAllFileReceiveOK(sessionID, remoteUserInfo);
			}
		} catch (IOException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean isFileTransferring(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		SDKLog.debug("CallBack: onRequestSendFile");
		// The upper layer's answer becomes the return value; no local state changes.
		return callback.onRequestSendFile(remoteUserInfo, recivedFileInfoList);
	}
	
	/**
	 * Reports the start, then lets the file channel begin receiving. A -1 result goes to
	 * notifyFileSent with state 17, so the session moves on to its next file; otherwise the 4358
	 * command is sent back to the sender.
	 */
	@Override
	public void pauseFileTransfer(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
	    onFileSending(sessionID, remoteUserInfo, recivedFileInfoList);

		if (fileSession.receiveFile(sessionID, 
				remoteUserInfo, recivedFileInfoList) == -1) {
			notifyFileSent(sessionID, remoteUserInfo, recivedFileInfoList, 17);
		} else {
			try {
				messageChannel
						.sendToUser(NioMessageUtil.createFileCommandMessage(
								sessionID, localUser, remoteUserInfo,
								4358,
								recivedFileInfoList));
				SDKLog.debug("回发送消息 －－－ NIO_COMMAND_FILE_RECEIVE_READY");
			} catch (ClosedChannelException e) {
				SDKLog.error(Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void resumeFileTransfer(long sessionID, NioUserInfo remoteUserInfo, NioFileInfo recivedFileInfoList) {
		// A -1 from sendFile is answered through onFileRejected.
		if (fileSession.sendFile(sessionID,
				remoteUserInfo, recivedFileInfoList) == -1) {
			onFileRejected(sessionID, remoteUserInfo, recivedFileInfoList);
		}
	}
	
	/**
	 * Sets the file's list entry to state 18, then requests the next file, and reports not-found
	 * to the upper layer last. findReceiveFile must return an entry, because its result is written
	 * without a null check.
	 */
	@Override
	public void finishFileTransfer(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		SDKLog.debug("CallBack: onRequestFileNotFound");
		NioFileInfo receiveFile = messageChannel.findReceiveFile(sessionID, recivedFileInfoList.fileID);
		receiveFile.fileState = 18;
		try {
			if(!messageChannel.requestNextFile(sessionID, remoteUserInfo)) {
				fileSession.closeReceiveChannel(sessionID);
				onAllFileReceiveOK(sessionID, remoteUserInfo);
			}
		} catch (IOException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
		callback.onRequestFileNotFound(remoteUserInfo);
	}
	
	/**
	 * Follows the same path as finishFileTransfer but ends in the not-permitted callback.
	 */
	@Override
	public void failFileTransfer(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		SDKLog.debug("CallBack: onRequestFileNotPermit");
		NioFileInfo receiveFile = messageChannel.findReceiveFile(sessionID, recivedFileInfoList.fileID);
		receiveFile.fileState = 18;
		try {
			if(!messageChannel.requestNextFile(sessionID, remoteUserInfo)) {
				fileSession.closeReceiveChannel(sessionID);
				onAllFileReceiveOK(sessionID, remoteUserInfo);
			}
		} catch (IOException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
		callback.onRequestFileNotPermit(remoteUserInfo);
	}
	
	@Override
	public void skipFile(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		callback.onFileSkipped(remoteUserInfo, recivedFileInfoList);
	}
	
	@Override
	public void retryFileTransfer(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		callback.onFileRetry(remoteUserInfo, recivedFileInfoList);
	}

	@Override
	public void onFileSending(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		callback.onFileReceiveStart(remoteUserInfo, recivedFileInfoList);
	}

	@Override
	public void startFileTransfer(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		callback.onFileStart(remoteUserInfo, recivedFileInfoList);
	}
	
	@Override
	public void notifyProgress(long sessionID, NioUserInfo senderUserInfo,
			NioFileInfo recivedFileInfoList, int percent, float speed,
			long bytes) {
		callback.onProgress(senderUserInfo, recivedFileInfoList, percent, speed, bytes);
	}

	@Override
	public void updateProgress(long sessionID, NioUserInfo senderUserInfo,
			NioFileInfo recivedFileInfoList, int percent, float speed,
			long bytes) {
		callback.onProgressUpdate(senderUserInfo, recivedFileInfoList, percent, speed, bytes);
	}

	@Override
	public void stopFileTransfer(long sessionID, NioUserInfo senderUserInfo,
			NioFileInfo recivedFileInfoList) {
		callback.onFileStopped(senderUserInfo, recivedFileInfoList);
	}

	/**
	 * Marks the file state 18 and reports its end before requesting the next file, so the upper
	 * layer sees this file finish before any all-received callback.
	 */
	@Override
	public void onFileReceived(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		NioFileInfo receiveFile = messageChannel.findReceiveFile(sessionID, recivedFileInfoList.fileID);
		receiveFile.fileState = 18;
		callback.onFileReceiveEnd(remoteUserInfo, recivedFileInfoList);
		try {
			if(!messageChannel.requestNextFile(sessionID, remoteUserInfo)) {
				fileSession.closeReceiveChannel(sessionID);
				onAllFileReceiveOK(sessionID, remoteUserInfo);
			}
		} catch (IOException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
	}
	
	@Override
	public void onFileSent(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		SDKLog.debug("CallBack: onReceivedFileFailed");
	    // Both branches end in cancelReceiveFileInSession, which sends the 4432 command; session 0
	    // reaches it through cancelReceiveOneFile.
	    if(sessionID==0) {
			cancelReceiveOneFile(remoteUserInfo, recivedFileInfoList);
		}else {
			cancelReceiveFileInSession(sessionID, remoteUserInfo, recivedFileInfoList);
		}
	}

	@Override
	public void onFileVerified(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		SDKLog.debug("CallBack: onSendFileCancel");
		// Session 0 cancels by file id alone; any other session cancels within that session.
		if(sessionID==0) {
			cancelSendOneFile(remoteUserInfo, recivedFileInfoList);
		}else {
			cancelSendFileInSession(sessionID, remoteUserInfo, recivedFileInfoList);
		}
	}
	
	/**
	 * The 4433 command is always sent first. The upper-layer result then follows errorCode: 0 is a
	 * successful cancel and anything else a failed one. A closed channel is only logged, and the
	 * callback still runs.
	 */
	@Override
	public void onFileRejected(long sessionID, NioUserInfo remoteUserInfo,
			NioFileInfo recivedFileInfoList) {
		
		SDKLog.debug("CallBack: onSendFileCancelOK");
		try {
			messageChannel
					.sendToUser(NioMessageUtil.createFileCommandMessage(
							sessionID, localUser, remoteUserInfo,
							4433,
							recivedFileInfoList));
			SDKLog.error("onSendFileCancelOK -- onSendingFileCanceled -- 发送消息通知对方已经成功停止发送.");
		} catch (ClosedChannelException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
		
		if(recivedFileInfoList.errorCode == 0) {
			callback.onFileCancelOK(remoteUserInfo, recivedFileInfoList);
		}else {
			callback.onFileCancelFailed(remoteUserInfo, recivedFileInfoList);
		}
	}
	
    @Override
    public void onFileCompleted(long sessionID, NioUserInfo remoteUserInfo, NioFileInfo recivedFileInfoList) {
    	handleReceiveCancel(sessionID, remoteUserInfo, recivedFileInfoList);
	}
		
	public void handleReceiveCancel(long sessionID,
			NioUserInfo remoteUserInfo, NioFileInfo recivedFileInfoList) {
		SDKLog.debug("CallBack: onReceiveFileCancel - sessionID: "
				+ sessionID);

	    // Session 0 cancels by file id through cancelReceiveFileByInfo; any other session goes
	    // through cancelReceiveFileIfValid.
	    if(sessionID==0) {
			cancelReceiveFileByInfo(remoteUserInfo, recivedFileInfoList);
		}else {
			cancelReceiveFileIfValid(sessionID, remoteUserInfo, recivedFileInfoList);
		}
	}
	
	/**
	 * Only state 17 moves the session to its next file. Other states, such as 16 from the cancel
	 * paths, only report. The callback follows errorCode: 0 means sent OK, and anything else means
	 * failed.
	 */
	@Override
	public void notifyFileSent(long sessionID, NioUserInfo remoteUserInfo, NioFileInfo recivedFileInfoList, int fileState) {
		try {
			if(fileState==17) {
				if(!messageChannel.requestNextFile(sessionID, remoteUserInfo)) {
					fileSession.closeReceiveChannel(sessionID);
					onAllFileReceiveOK(sessionID, remoteUserInfo);
				}
			}
		} catch (IOException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}
		if(recivedFileInfoList.errorCode == 0) {
			callback.onFileSentOK(remoteUserInfo, recivedFileInfoList);
		}else {
			callback.onFileSentFailed(remoteUserInfo, recivedFileInfoList);
		}
	}

	@Override
	public void pauseTask(long sessionID, NioUserInfo remoteUserInfo) {
		// Session 0 cancels every send; any other session cancels only its own sends.
		if(sessionID==0) {
			cancelAllSend(remoteUserInfo);
		}else {
			cancelAllSendInSession(sessionID, remoteUserInfo);
		}
	}

	/**
	 * The upper layer is told before the 4436 command is sent, so the local callback runs even
	 * when the send then fails on a closed channel.
	 */
	public void sendAllCancelOK(long sessionID, NioUserInfo remoteUserInfo) {
		try {
			callback.onAllSendCanceled(remoteUserInfo);
			messageChannel
					.sendToUser(NioMessageUtil.createFileCommandMessage(
							sessionID, localUser, remoteUserInfo,
							4436,
							null));
			SDKLog.error("onAllSendFileCancelOK -- onSendingFileCanceled -- 发送消息通知对方已经成功停止发送.");
		} catch (ClosedChannelException e) {
			SDKLog.error(Log.getStackTraceString(e));
		}

	}

	@Override
	public void finishTask(long sessionID, NioUserInfo remoteUserInfo) {
		SDKLog.debug("CallBack: onAllRemoteSendFileCancelOK");
		onAllReceiveFileCancel(sessionID, remoteUserInfo);
	}

	/**
	 * Cancels receives by user for session 0 and by session otherwise, then always reports
	 * all-canceled, whatever the cancel returned.
	 */
	public void onAllReceiveFileCancel(long sessionID,
			NioUserInfo remoteUserInfo) {
		SDKLog.debug("CallBack: onAllReceiveFileCancel");
	    if(sessionID==0) {
			cancelAllReceive(remoteUserInfo);
		}else {
			cancelAllReceiveInSession(sessionID, remoteUserInfo);
		}
		onAllReceiveFileCancelOK(sessionID, remoteUserInfo);
	}

	public void onAllReceiveFileCancelOK(long sessionID,
			NioUserInfo remoteUserInfo) {
		SDKLog.debug("CallBack: onAllReceiveFileCancelOK");
		callback.onAllReceiveCanceled(remoteUserInfo);
	}
	
	public void onAllFileReceiveOK(long sessionID,
			NioUserInfo remoteUserInfo) {
		SDKLog.debug("CallBack: onAllFileReceiveOK");
		callback.onAllFileReceived(remoteUserInfo);
	}

	/**
	 * Each of the three link-loss callbacks first closes the user's file channels, then reports
	 * one kind of disconnect; isMessageChannel is not read.
	 */
	@Override
	public void setUserOnline(NioUserInfo remoteUserInfo, boolean isMessageChannel) {
		SDKLog.debug("CallBack: onDisconnectByRemote");
		fileSession.closeChannelsForUser(remoteUserInfo);
		callback.onDisconnectByRemote(remoteUserInfo);
	}

	@Override
	public void setUserBusy(NioUserInfo remoteUserInfo, boolean isMessageChannel) {
		SDKLog.debug("CallBack: onDisconnectByLocal");
		fileSession.closeChannelsForUser(remoteUserInfo);
		callback.onDisconnectByLocal(remoteUserInfo);
	}

	@Override
	public void setUserReady(NioUserInfo remoteUserInfo, boolean isMessageChannel) {
		SDKLog.debug("CallBack: onDisconnectByException");
		fileSession.closeChannelsForUser(remoteUserInfo);
		callback.onDisconnectByException(remoteUserInfo);
	}
		
	/**
	 * File-link events are forwarded only while the user's message channel is still held;
	 * otherwise they are only logged.
	 */
	@Override
	public void onTaskStarted(long sessionID, NioUserInfo remoteUserInfo) {
		SDKLog.debug("CallBack: onFileDisconnectByRemote");
		if (isChannelValid(remoteUserInfo)) {
			SDKLog.debug("CallBack: onFileDisconnectByRemote - 消息通道有效，将回调返回上层");
			callback.onFileDisconnectByRemote(sessionID, remoteUserInfo);
		}
	}

	@Override
	public void resumeTask(long sessionID, NioUserInfo remoteUserInfo) {
		SDKLog.debug("CallBack: onFileDisconnectByLocal");
		if (isChannelValid(remoteUserInfo)) {
			SDKLog.debug("CallBack: onFileDisconnectByLocal - 消息通道有效，将回调返回上层");
			callback.onFileDisconnectByLocal(sessionID, remoteUserInfo);
		}
	}

	@Override
	public void stopTask(long sessionID, NioUserInfo remoteUserInfo) {
		SDKLog.debug("CallBack: onFileDisconnectByException");
		if (isChannelValid(remoteUserInfo)) {
			SDKLog.debug("CallBack: onFileDisconnectByException - 消息通道有效，将回调返回上层");
			callback.onFileDisconnectByException(sessionID, remoteUserInfo);
		}
	}

	@Override
	public void cancelTask(long sessionID) {
		callback.cancelTask(sessionID);
    }
    
	@Override
	public void sendMessage(NioMessage message) {
		SDKLog.debug("CallBack: onMessageSendFailed");
		callback.onMessageSendFailed(message);
	}

    /**
     * Logs the length, then the full text, before handing it up; text must be non-null because
     * length() is called on it.
     */
    @Override
    public void logMessage(String text) {
    	SDKLog.debug("CallBack: onReceiveTextMessage － " + text.length());
        SDKLog.debug("CallBack: onReceiveTextMessage － " + text);

        callback.onReceiveText(text);
    }

    @Override
    public void sendData(byte[] bytes) {
        SDKLog.debug("CallBack: onReceivedByteMessage");
        callback.onReceivedByteMessage(bytes);
    }
}
