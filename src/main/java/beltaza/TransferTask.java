/*
 * Holds the mutable state of one file transfer on top of TransferState: byte counters and tick
 * timestamps for progress, the target and temporary files with their channels, and the buffers
 * used to move data. allocateBuffers has to run before clearBuffers has any effect, since it makes
 * the two message buffers aliases of readBuffer and writeBuffer.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class TransferTask extends TransferState{

	public boolean paused = false;

	///////////////////////////////////////////////////////////////
	// 文件传输相关
	///////////////////////////////////////////////////////////////
	public long bytesSent = 0;


	public long sentAtLastTick = 0;
	public long lastSendTick = 0;
	public long receivedBytes = 0;
	public long totalSize = 0;
	public long receivedAtLastTick = 0;
	public RandomAccessFile randomAccessFile ;
	public RandomAccessFile tempRandomAccessFile ;
	public FileChannel fileChannel;
	public FileChannel tempFileChannel;
	public File file;
	public File tempFile;
	public long lastReceiveTick = 0;
	/**
	 * 读写缓冲区
	 */
	public byte[] buffer;
	public List<NioFileInfo> fileInfoList;
	public NioFileInfo fileInfo;
	public String filePath;

	public ByteBuffer fileReadBuffer;
	public ByteBuffer fileWriteBuffer;

	/**
	 * 文件通道上收发命令消息的缓冲区；发送文件数据时 sendMessageBuffer 改为包装 buffer
	 */
	public ByteBuffer sendMessageBuffer;
	public ByteBuffer receiveMessageBuffer;
	public ByteBuffer extraBuffer;

	/**
	 * Fixed 64 KiB (65536 bytes) for buffer, readBuffer and writeBuffer, ignoring the NioProcessor
	 * sizes the base class uses; fileReadBuffer and fileWriteBuffer are not allocated here.
	 */
	@Override
	public void allocateBuffers() {
		buffer = new byte[65536];
		readBuffer=ByteBuffer.allocate(65536);
		writeBuffer=ByteBuffer.allocate(65536);
		receiveMessageBuffer = readBuffer;
		sendMessageBuffer = writeBuffer;
	}

	/**
	 * After allocateBuffers, sendMessageBuffer is the same object as writeBuffer, so this resets
	 * writeBuffer's position and limit too; the receive buffers are untouched.
	 */
	public void clearBuffers() {
		if (sendMessageBuffer != null) {
			sendMessageBuffer.clear();
		}
	}

	/**
	 * 一个文件传完或取消后回到空闲状态；totalSize 保留给随后的完成通知
	 */
	public void resetTransfer() {
		// Byte counters, buffers and open channels are left as they are; only the state value and
		// both tick timestamps are reset.
		transferState = 256;
		lastReceiveTick = 0;
		lastSendTick = 0;
	}

}
