/*
 * Gathers into one interface the calls for file events, task control, peer status, raw data,
 * messages and logging. Any implementation must supply every method, even ones it ignores.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;

import java.util.List;

/**
 * Callbacks from the nio transfer layer. Most methods name the transfer by sessionId plus the
 * peer's NioUserInfo, so an implementation has to key its state on both.
 */
public interface TransferCallback2
{

	//nio层回调接口
	void onFileSent(long sessionId, NioUserInfo user, NioFileInfo fileInfo);
	
	void onFileCompleted(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo sendingFileInfo);

	/**
	 * The peer status setters (this, setUserOnline and setUserBusy) take no sessionId, so they
	 * name the peer alone.
	 */
	void setUserReady(NioUserInfo nioUserInfo, boolean isReady);

	/**
	 * Has the same parameter list as notifyProgress: progress is an int, speed a float and
	 * transferredBytes a long.
	 */
	void updateProgress(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo nioFileInfo, int progress, float speed, long transferredBytes);

	void removeUser(NioUserInfo nioUserInfo);

	void setUserOnline(NioUserInfo nioUserInfo, boolean isOnline);

	void startFileTransfer(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo nioFileInfo);

	/**
	 * The only query in this interface; every other method is a notification or command with no
	 * result.
	 */
	boolean isFileTransferring(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo sendingFileInfo);

	void onFileVerified(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo sendingFileInfo);

	void stopFileTransfer(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo nioFileInfo);

	void pauseFileTransfer(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo fileInfo);

	/**
	 * Unlike notifyProgress, carries only an int progress, with no speed or byte count.
	 */
	void notifyFileSent(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo nioFileInfo, int progress);

	void onTaskStarted(long sessionId, NioUserInfo nioUserInfo);

	void onFileReceived(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo sendingFileInfo);

	void resumeFileTransfer(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo fileInfo);

	/**
	 * The task-level controls (stopTask, pauseTask, resumeTask and finishTask) take a session and
	 * a peer but no file, unlike the per-file transfer methods.
	 */
	void stopTask(long sessionId, NioUserInfo nioUserInfo);

	void notifyProgress(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo fileInfo, int progress, float speed,
			long transferredBytes);

	void onFileRejected(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo rejectedFileInfo);

	void retryFileTransfer(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo retryFileInfo);

	void failFileTransfer(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo failedFileInfo);

	void pauseTask(long sessionId, NioUserInfo nioUserInfo);

	void skipFile(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo skippedFileInfo);

	void resumeTask(long sessionId, NioUserInfo nioUserInfo);

	void onFileSending(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo sendingFileInfo);

	/**
	 * sendMessage and sendData take no session or peer argument.
	 */
	void sendMessage(NioMessage message);

	void finishFileTransfer(long sessionId, NioUserInfo nioUserInfo,
			NioFileInfo sendingFileInfo);

	void finishTask(long sessionId, NioUserInfo nioUserInfo);

	void setUserBusy(NioUserInfo nioUserInfo, boolean isBusy);

	/**
	 * addFile and addFileList attach files to a peer without a sessionId.
	 */
	void addFile(NioUserInfo nioUserInfo, NioFileInfo addFileInfo);

	/**
	 * Cancels by session alone, with no peer argument, unlike cancelUserTask.
	 */
	void cancelTask(long sessionId);

	/**
	 * Passes a byte array for one file, named by peer and file but with no sessionId.
	 */
	void receiveFileData(NioUserInfo nioUserInfo, NioFileInfo sendingFileInfo,
			byte[] receivedData);

	void cancelUserTask(long sessionId, NioUserInfo nioUserInfo);

	void logMessage(String log);

	void sendData(byte[] bDatas);

	/**
	 * Takes no arguments, so it names no session or peer.
	 */
	void reset();

	/**
	 * Passes one peer together with a whole list of peers in temp.
	 */
	void updateUserList(NioUserInfo nioUserInfo, List<NioUserInfo> temp);
	
	void addFileList(NioUserInfo nioUserInfo, List<NioFileInfo> listObjectFileIn);
}
