package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * Per-file transfer state added on top of the connection state in TransferState.
 */
public class TransferTask extends TransferState{

	public boolean paused = false;

	///////////////////////////////////////////////////////////////
	// 文件传输相关
	///////////////////////////////////////////////////////////////
	public long bytesSent = 0;


	public long bytesReceived = 0;
	public long lastActiveTime2 = 0;
	public long startTime = 0;
	public long totalSize = 0;
	public long sentSize = 0;
	public RandomAccessFile randomAccessFile ;
	public RandomAccessFile tempRandomAccessFile ;
	public FileChannel fileChannel;
	public FileChannel tempFileChannel;
	public File file;
	public File tempFile;
	public long elapsedTime = 0;
	/**
	 * 读写缓冲区
	 */
	public byte[] buffer;
	public List<NioFileInfo> fileInfoList;
	public NioFileInfo fileInfo;
	public String filePath;

	public ByteBuffer readBuffer2;
	public ByteBuffer writeBuffer2;

	/**
	 * Fixed 64 KiB (65536 bytes) for buffer, readBuffer and writeBuffer, ignoring the NioProcessor
	 * sizes the base class uses; readBuffer2 and writeBuffer2 are not allocated here.
	 */
	@Override
	public void allocateBuffers() {
		buffer = new byte[65536];
		readBuffer=ByteBuffer.allocate(65536);
		writeBuffer=ByteBuffer.allocate(65536);
	}

}
