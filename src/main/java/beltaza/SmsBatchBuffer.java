/*
 * Serializes SMS messages into a binary batch and parses such a batch back. For writing,
 * startBatch puts a header of three big-endian ints (magic, version 1, count) into an in-memory
 * buffer. addMessage then appends one record per message: a field count followed by fields of one
 * tag byte, a four-byte length and a value. The buffer spills to a cache file once it passes
 * BUFFER_CACHE_SIZE, and getSerializedData flushes the rest, gzips the file and clears all state.
 * For reading, parseBytes unzips the data into a cache file of the same name, checks the header
 * and passes each decoded message to a listener, skipping the first from records.
 */
package beltaza;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SmsBatchBuffer {
	public static interface SmsParseListener {
		/**
		 * 每解析出一条短信时调用
		 */
		public boolean onMessageParsed(SmsMessage msg, int index, int count);
		/**
		 * 解析结束时调用（无论成功或失败）
		 */
		public boolean onParseError(SmsMessage msg, int index, int count);
	}
	
	/**
	 * Number of buffered bytes that makes addMessage move the buffer to the temp file. It is
	 * checked only after a whole record is written, so the buffer may exceed it by one record.
	 */
	private final static int BUFFER_CACHE_SIZE = 50000;
	
	/**
	 * Holds the unflushed tail of the batch. It is null until startBatch and again after clear,
	 * and addMessage refuses to write while it is null.
	 */
	private ByteArrayOutputStream buffer;
	/**
	 * Cache file and its stream are created by the first flushBuffer and dropped by clear.
	 */
	private File tempFile;
	private OutputStream tempStream;
	/**
	 * Records added since the last clear; getSerializedData returns null while it is zero.
	 */
	private int messageCount;
	private Context context;
	/**
	 * Set by cancel and read by parseBytes at each record boundary. clear leaves it set, so after
	 * one cancel every later parse on this instance reads no records.
	 */
	private boolean cancelled = false;
	
	public SmsBatchBuffer(Context context) {
		messageCount = 0;
		buffer = null;
		tempFile = null;
		tempStream = null;
		this.context = context;
	}
	/**
	 * 当前批次短信条数
	 * @param count
	 */
	public void startBatch(int count) {
		// Starts a new buffer and drops any unflushed bytes. The count written here is the
		// caller's and is not checked against messageCount.
		buffer = new ByteArrayOutputStream();
		try {
			buffer.write(intToBytes(0xC4));//短信magic值
			buffer.write(intToBytes(1));//版本号
			buffer.write(intToBytes(count));//本批次短信条数
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 终止后续解析
	 */
	public void cancel() {
		cancelled = true;
	}
	
	/**
	 * Resets the record count and releases the buffer and temp file. The cancelled flag is left as
	 * it is.
	 */
	public void clear() {
		messageCount = 0;
		try {
			if (buffer != null) {
				buffer.close();
				buffer = null;
			}
			
			if (tempFile != null) {
				tempFile.delete();
			}
			
			if (tempStream != null) {
				tempStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		tempFile = null;
		tempStream = null;
	}
	
	public boolean addMessage(SmsMessage msg) {
		// Returns false without writing when there is no context, no buffer from startBatch, or no
		// message.
		if (context == null || buffer == null || msg == null) return false;
		
		// valideItem counts the fields written, and that count must come before them in the
		// record, so each record is built in itemBuffer first.
		int valideItem = 0;
		ByteArrayOutputStream itemBuffer = null;
		try {
			itemBuffer = new ByteArrayOutputStream();
			// String values are encoded with getBytes in the platform default charset, and
			// parseBytes decodes them the same way.
			if (!TextUtils.isEmpty(msg.address)) {
				++valideItem;
				itemBuffer.write(4);//address
				byte[] bytes = msg.address.getBytes();
				itemBuffer.write(intToBytes((short)bytes.length));
				itemBuffer.write(bytes);
			}
			
			// The date is always written, as an 8-byte big-endian long.
			++valideItem;
			itemBuffer.write(5);//date
			itemBuffer.write(intToBytes(8));
			itemBuffer.write(longToBytes(msg.date));
			
			// read and seen are written only when 0, and status only when it is not -1, because a
			// new SmsMessage starts with read 1, seen 1 and status -1, so parsing restores the
			// defaults for left-out fields.
			if (msg.read == 0) {
				++valideItem;
				itemBuffer.write(6);//read
				itemBuffer.write(intToBytes(4));
				itemBuffer.write(intToBytes(msg.read));
			}
			
			if (msg.status != -1) {
				++valideItem;
				itemBuffer.write(14);//status
				itemBuffer.write(intToBytes(4));
				itemBuffer.write(intToBytes(msg.status));
			}
			
			++valideItem;
			// The tag is mapType(2), which is 2. The value goes through mapType, so type 4 is
			// stored as 9 and an unknown type as 0.
			itemBuffer.write(mapType(2));//type
			itemBuffer.write(intToBytes(4));
			itemBuffer.write(intToBytes(mapType(msg.type)));
			
			if (!TextUtils.isEmpty(msg.subject)) {
				++valideItem;
				itemBuffer.write(16);//subject
				byte[] bytes = msg.subject.getBytes();
				itemBuffer.write(intToBytes((short)bytes.length));
				itemBuffer.write(bytes);
			}
			
			if (!TextUtils.isEmpty(msg.body)) {
				++valideItem;
				itemBuffer.write(7);//body
				byte[] bytes = msg.body.getBytes();
				itemBuffer.write(intToBytes((short)bytes.length));
				itemBuffer.write(bytes);
			}
			
			if (!TextUtils.isEmpty(msg.serviceCenter)) {
				++valideItem;
				itemBuffer.write(17);//service center
				byte[] bytes = msg.serviceCenter.getBytes();
				itemBuffer.write(intToBytes((short)bytes.length));
				itemBuffer.write(bytes);
			}
			
			// locked and errorCode are written only when positive, so their default of 0 is left
			// out.
			if (msg.locked > 0) {
				++valideItem;
				itemBuffer.write(18);//locked
				itemBuffer.write(intToBytes(4));
				itemBuffer.write(intToBytes(msg.locked));
			}
			
			if (msg.errorCode > 0) {
				++valideItem;
				itemBuffer.write(19);//error code
				itemBuffer.write(intToBytes(4));
				itemBuffer.write(intToBytes(msg.errorCode));
			}
			
			if (msg.seen == 0) {
				++valideItem;
				itemBuffer.write(20);//seen
				itemBuffer.write(intToBytes(4));
				itemBuffer.write(intToBytes(msg.seen));
			}
			
			itemBuffer.flush();
					
			// Count first and then the fields, in the order parseBytes reads them.
			buffer.write(intToBytes(valideItem));
			itemBuffer.writeTo(buffer);
			itemBuffer.close();
			
			++messageCount;
			
			// Spills to the temp file only after the whole record is in the buffer.
			if (buffer.size() > BUFFER_CACHE_SIZE) {
				flushBuffer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is printed and gives false.
			return false;
		}
		
		return true;
	}
	
	public int getMessageCount() {
		return messageCount;
	}
	
	public byte[] getSerializedData(boolean isfinal) {
		// Returns null unless isfinal is true and at least one record was added.
		if (messageCount == 0 || !isfinal) return null;
		
		if (buffer != null && buffer.size() > 0) {
			flushBuffer();
		}
		
		if (tempStream != null) {
			try {
				tempStream.close();
			} catch (Exception e) {
				TransferLog.logInfo("SmsDataHelper", "[getSerializedData][Exception]" + e);
			}
		}
		
		// The file holds the header too, because the first flush wrote the buffer that startBatch
		// began. clear then deletes the file, so startBatch must be called again before more
		// messages are added.
		byte[] ziparray = GzipUtils.compressFile(tempFile);
		
		TransferLog.logInfo("SmsDataHelper", "Message count: " + messageCount);
		TransferLog.logInfo("SmsDataHelper", "Original file size: " + tempFile.length());
		TransferLog.logInfo("SmsDataHelper", "Zipped byte array size: " + ziparray.length);
		
		clear();
		
		return ziparray;
	}
	
	/**
	 * Creates the cache file on first use, truncating any earlier one, then appends the buffer's
	 * bytes and empties the buffer. On an IOException the error is printed and the buffer keeps
	 * its bytes.
	 */
	private void flushBuffer() {
		if (buffer != null) {
			try {
				if (tempFile == null || tempStream == null) {
					// Initiate
					tempFile = new File(CommonUtils.getCacheDir(context), "sms_temp_file");
					tempStream = new BufferedOutputStream(new FileOutputStream(tempFile, false), 1024 * 8);
				}
				buffer.flush();
				tempStream.write(buffer.toByteArray());
				tempStream.flush();
				
				// Clear buffer
				buffer.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int parseBytes(byte[] data, int from, SmsParseListener listener) {
		// Returns -1 for null input, a failed unzip or a bad header. Otherwise it returns how many
		// non-empty records were read, skipped ones included.
		if (data == null || listener == null) return -1;
		
		File temp = new File(CommonUtils.getCacheDir(context), "sms_temp_file");
		
		BufferedInputStream in = null;
		SmsMessage msg = null;
		int total = 0;		//短信消息的总条数
		int index = 0;
		int parsedCount = 0;	//已解析的短信条数（含跳过的）
		
		try {
			
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			// The gzip data is unzipped to a file with the writer's temp file name and then read
			// back from disk.
			boolean result = GzipUtils.decompressToFile(bis, temp);
			bis.close();
			if (!result) {
				return -1;
			}
			
			in = new BufferedInputStream(new FileInputStream(temp), 1024 * 8);
			
			// The header must hold magic 0xC4, version 0 or 1 and a positive total. Each failure
			// closes the stream and returns -1, and the finally block still notifies the listener.
			if(readInt(in) != 0xC4){//魔法值
				in.close();
				return -1;//魔法值校验失败
			}
			
			int version = readInt(in);//版本号
			if(version != 0 && version != 1){
				in.close();
				return -1;//取值错误
			}
			
			total = readInt(in);//总数
			if(total <= 0){
				in.close();
				return -1;//校验失败的错误码
			}
			
			// The first from non-empty records have their field values skipped and are not passed
			// to the listener.
			int skipCount = from;
			
			int itemCount;
			while(index<total && !cancelled) {
				itemCount = readInt(in);
				// A count of 0 or less marks an empty record: no fields are read, and only index
				// advances.
				if (itemCount > 0) {
					msg = new SmsMessage();
					
					for(int j=0; j<itemCount; ++j) {
						int it = in.read();//每条短信消息的Header
						int length = readInt(in);//每个字段对应Value的长度
						// A negative length, or one larger than the bytes still available, ends
						// the parse through the IOException path, and the records counted so far
						// are returned.
						if (length < 0 || length > in.available()) {
							throw new IOException("Invalid field length: " + length);
						}
						if (skipCount > 0) {
							skipFully(in, length);
							if (DebugFlags.DEBUG) TransferLog.logInfo("[parseSmsFromZippedBytes]", "[skip]" + length);
						} else {
							// Known tags fill the matching field, and unknown tags are skipped by
							// their length. Int fields always read four bytes whatever the length
							// says, and the date always reads eight, with only a debug log when an
							// int length is not 4.
							switch(it) {
							case 4://address
								msg.address = readString(in, length);
								break;
							case 2://type
								// A stored 9 maps back to 4, and unknown values become 0.
								msg.type = unmapType(readInt(in));//保证和老数据兼容
								if (DebugFlags.DEBUG) checkIntLength(length);
								break;
							case 7://body
								msg.body = readString(in, length);
								break;
							case 5://date
								msg.date = readLong(in);
								break;
							case 6://read
								msg.read = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);
								break;
							case 14://status
								msg.status = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);
								break;
							case 16://subject
								msg.subject = readString(in, length);
								break;
							case 17://service center
								msg.serviceCenter = readString(in, length);
								break;
							case 13://protocol
								msg.protocol = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);
								break;
							case 15://reply path present
								msg.replyPathPresent = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);
								break;
							case 18://locked
								msg.locked = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);
								break;
							case 19://error code
								msg.errorCode = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);
								break;
							case 20://seen
								msg.seen = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);
								break;
							case 11://thread id
								msg.threadId = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);	
								break;
							case 3://id
								msg.id = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);	
								break;
							case 12://person
								msg.person = readInt(in);
								if (DebugFlags.DEBUG) checkIntLength(length);
								break;
							default:
								skipFully(in, length);
								if (DebugFlags.DEBUG) TransferLog.logInfo("[default]", "[skip]" + length);
								break;
							}
						}
						
					}
					// Counted whether the record was skipped or delivered; skipCount drops only
					// after all of a record's fields are consumed.
					parsedCount++;
					if (skipCount > 0) {
						skipCount--;
					} else { 
						listener.onMessageParsed(msg, index, total);
					}
				}
				// index counts every record, empty ones too, and is the index the listener
				// receives.
				index++;
			}
			in.close();
		}
		catch(IOException e) {
			// An IOException ends the loop early; parsedCount up to that point is still returned.
			e.printStackTrace();
		}
		finally {
			// 无论成功或失败都通知解析结束并删除临时文件
			listener.onParseError(msg, index, total);
			temp.delete();
		}
		return parsedCount;
	}
	
	/**
	 * Big-endian, most significant byte first; e.g. 0x0102 gives 00 00 00 00 00 00 01 02.
	 */
	public static byte[] longToBytes(long value) {
		byte[] result = new byte[8];
		result[0] = (byte)(value >> 56);
		result[1] = (byte)(value >> 48);
		result[2] = (byte)(value >> 40);
		result[3] = (byte)(value >> 32);
		result[4] = (byte)(value >> 24);
		result[5] = (byte)(value >> 16);
		result[6] = (byte)(value >> 8);
		result[7] = (byte)(value);
		return result;
	}
	
	/**
	 * Reverses longToBytes. If read returns fewer than 8 bytes the missing bytes stay zero, and an
	 * IOException gives 0.
	 */
	public static long readLong(BufferedInputStream in) {
		byte[] buffer = new byte[8];
        try
        {
            in.read(buffer, 0, 8);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return 0;
        }
        long value = 0;
	        // Masking with 0xFF stops sign extension; e.g. byte 0xE4 adds 228, not -28.
	        value |= buffer[0] & 0xFF;
	        value <<= 8;
	        value |= buffer[1] & 0xFF;
	        value <<= 8;
	        value |= buffer[2] & 0xFF;
	        value <<= 8;
	        value |= buffer[3] & 0xFF;
	        value <<= 8;
	        value |= buffer[4] & 0xFF;
	        value <<= 8;
	        value |= buffer[5] & 0xFF;
	        value <<= 8;
	        value |= buffer[6] & 0xFF;
	        value <<= 8;
	        value |= buffer[7] & 0xFF;
        return value;
	}
	
	/**
	 * Big-endian; e.g. 0xC4 becomes 00 00 00 C4.
	 */
	public static byte[] intToBytes(int value)
	{
	    byte[] result = new byte[4];
	        result[0] = (byte)(value >> 24);
	        result[1] = (byte)(value >> 16);
	        result[2] = (byte)(value >> 8);
	        result[3] = (byte)(value);
	    return result;
	}
	
	/**
	 * Same big-endian rule as readLong; an IOException gives 0, and a short read leaves the low
	 * bytes zero.
	 */
	public static int readInt(BufferedInputStream in) {
		int val = 0;
        byte[] buffer = new byte[4];
        try
        {
            in.read(buffer, 0, 4);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return val;
        }        
        val |= buffer[0] & 0xFF;
        val <<= 8;
        val |= buffer[1] & 0xFF;
        val <<= 8;
        val |= buffer[2] & 0xFF;
        val <<= 8;
        val |= buffer[3] & 0xFF;
        return val;
	}
	
	/**
	 * Decodes with the platform default charset, matching addMessage. The caller has already
	 * checked length against the available bytes.
	 */
	private static String readString(BufferedInputStream in, int length) {
		byte[] buf = new byte[length];
        try
        {
            in.read(buf, 0, length);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return new String(buf);
	}
	
	/**
	 * A buffered skip may stop at the end of the buffer, so it is repeated until length bytes are
	 * skipped.
	 */
	private static void skipFully(BufferedInputStream in, long length) throws IOException {
		while (length > 0) {
			long skipped = in.skip(length);
			if (skipped <= 0) {
				throw new IOException("Unexpected end of data while skipping");
			}
			length -= skipped;
		}
	}
	
	private static void checkIntLength(int length)
	{
		// Only logs; reading goes on with the four bytes already taken.
		if(length != 4)
		{
			TransferLog.logInfo("SmsDataHelper", "Integer item length is incorrect!!!");
		}
	}
	
	// 类型4在数据中以9保存
	private int mapType(int type) {
		// Types 0..8 other than 4 pass through unchanged, 4 becomes 9, and any other value becomes
		// 0.
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
			return type;
		case 4:
			return 9;
		default:
			return 0;
		}
	}
	
	private int unmapType(int type) {
		// Inverse of mapType: 9 gives 4, while 4 itself and any value outside 0..9 give 0.
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
			return type;
		case 9:
			return 4;
		default:
			return 0;
		}
	}
}
