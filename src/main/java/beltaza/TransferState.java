/*
 * Holds the mutable state of one channel: connection flags, the peer, the session id, byte buffers
 * and file maps keyed by id. Every field is public, and nothing here synchronizes access.
 * allocateBuffers sets up the buffers, and the two reset methods each clear a different set of
 * fields.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

public class TransferState {
	public long lastActiveTime = 0;
    public boolean connected = false;//当前连接状态，是否已连接
    public long sessionStartTime = 0;//初次连接完成建立时间
    public boolean sending = false;

	public boolean receiving = false;
	public NioUserInfo user;
	public long totalBytes = 0;

	///////////////////////////////////////////////////////////////
	// 缓冲区
	///////////////////////////////////////////////////////////////
	public ByteBuffer readBuffer;
	public ByteBuffer writeBuffer;
	/**
	 * Both sizes start at 256; resetReadState restores readBufferSize and resetAll restores
	 * sendBufferSize.
	 */
	public int readBufferSize = 256;
	public int sendBufferSize = 256;
	public long sessionId = 0;
	/** 文件通道状态 256：空闲，258：发送文件，259：接收文件 */
	public int transferState = 256;
	/** true：对方连入的通道，false：本端发起的通道 */
	public boolean incoming = false;

	/**
	 * fileInfoMap and pendingFileMap start null and their resets set them back to null, so check
	 * them before use; pathMap is never created here.
	 */
	public HashMap<Long,List<NioFileInfo>> fileInfoMap = null;
	public HashMap<Long,String> pathMap;

	public byte[] dataBuffer;

	public HashMap<Long,List<NioFileInfo>> pendingFileMap = null;
	

	public ByteBuffer sendBuffer;
	public ByteBuffer recvBuffer;

	/**
	 * readBuffer takes NioProcessor.fileSendBufferSize and writeBuffer takes
	 * fileReceiveBufferSize. Any buffers held before are dropped, not reused.
	 */
	public void allocateBuffers() {
		readBuffer = null;
		writeBuffer = null;
		//子类可以根据自己需求对buffer分配进行重写
		readBuffer = ByteBuffer.allocate(NioProcessor.fileSendBufferSize);

		writeBuffer = ByteBuffer.allocate(NioProcessor.fileReceiveBufferSize);
	}
	///////////////////////////////////////////////////////////////
	// 清理
	///////////////////////////////////////////////////////////////

	public void resetReadState() {

		// sendBuffer is cleared here, while recvBuffer is cleared in resetAll.
		sendBuffer = null;
		readBufferSize = 256;
		this.fileInfoMap = null;

	}

	/**
	 * Leaves connected, user, the buffers and fileInfoMap as they are.
	 */
	public void resetAll()
	{
		this.sessionId = 0;
		recvBuffer = null;
		sendBufferSize = 256;
		this.pendingFileMap = null;
		this.pathMap = null;
	}

}
