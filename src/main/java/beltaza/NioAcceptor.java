/*
 * Runs one selector thread that accepts incoming TCP connections, greets each with a command
 * message, then reads length-prefixed serialized messages until the peer says what kind of channel
 * it wants. A type 256 message with optype 1 hands the socket to the MessageChannel registrar, and
 * optype 2 hands it to the NioFileChannel registrar with its session id, after its key here is
 * cancelled. bindAndListen registers the server channel, run drives the select loop, and stop
 * makes run close every registered channel and the selector before sending 16 to the given
 * Handler. Outgoing messages wait in per-key queues behind one shared lock and are sent one per
 * writable event.
 */
package beltaza;

import android.os.Handler;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalData;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SerializeUtil;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioOpTypeMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class NioAcceptor implements Runnable {
	private Selector selector;

	/**
	 * One buffer is reused for every outgoing frame; the 4-byte length plus the serialized message
	 * must fit in 16 KB, or put throws BufferOverflowException.
	 */
	private ByteBuffer writeBuffer = ByteBuffer.allocate(16 * 1024);

	/**
	 * bindAndListen tries ports from the requested one up to port + portRange - 1, so with 1 only
	 * the requested port is tried.
	 */
	private int portRange = 1;

	private ServerSocketChannel serverChannel;

	/**
	 * While false, run skips select entirely; bindAndListen clears it around register so the loop
	 * cannot re-enter select before registration finishes.
	 */
	private boolean accepting = true;

	boolean stopping;

	/**
	 * Milliseconds passed to select; stop lowers it to 100 so the loop rechecks stopping sooner.
	 */
	private int selectTimeout = 10 * 1000;

	/**
	 * FIFO of outgoing messages for each connection, keyed by its SelectionKey; every access goes
	 * through the lock in addMessage, hasMessages and pollMessage.
	 */
	private HashMap<SelectionKey, LinkedList<NioMessage>> pendingMessages = new HashMap<SelectionKey, LinkedList<NioMessage>>();

	private NioUserInfo userInfo;

	private MessageChannel messageRegistrar;

	private NioFileChannel fileRegistrar;

	// Used to notify the host that we have stopped
	private Handler stopHandler;

	public NioAcceptor(NioUserInfo userInfo, MessageChannel messageRegistrar,
			NioFileChannel fileRegistrar) throws IOException {
		this.userInfo = userInfo;
		this.messageRegistrar = messageRegistrar;
		this.fileRegistrar = fileRegistrar;
		// The selector is shared by the server channel and every accepted socket, all served by
		// the thread running run.
		this.selector = Selector.open();
	}

	/**
	 * Returns the bound port, or 0 after closing the channel when no port in range binds. Example:
	 * port 8000, portRange 1, bind fails, so choosenPort becomes 8001, 8001 - 8000 is not below 1,
	 * the loop ends and 0 is returned.
	 */
	public int bindAndListen(int port) throws IOException {
		int choosenPort = port;

		serverChannel = ServerSocketChannel.open();
		ChannelRegistry.registerServerSocket(serverChannel);
		SDKLog.debug("startNioServer --- 开始启动服务，获取 serverSocketChannel");
		serverChannel.configureBlocking(false);
		ServerSocket ss = serverChannel.socket();
		if (ss.getReceiveBufferSize() < 65536) {
			ss.setReceiveBufferSize(65536);
		}
		SDKLog.debug("startNioServer --- 开始绑定端口： " + port);
		boolean bindOK = false;

		while (!bindOK && choosenPort - port < portRange) {
			try {
				if (ss.isBound()) {
					SDKLog.debug("startNioServer --- isBound : true  Port : "
							+ ss.getLocalPort());
					ss.setReuseAddress(true);
					// An already bound socket counts as success only when its local port equals
					// GlobalData.serverPort.
					if (GlobalData.serverPort == ss.getLocalPort()) {
						bindOK = true;
					}

				} else {
					ss.bind(new InetSocketAddress(choosenPort));
					bindOK = true;
				}
			} catch (IOException e) {
				SDKLog.verbose(Log.getStackTraceString(e));
				choosenPort++;
			}
		}
		if (!bindOK) {
			SDKLog.debug("startNioServer --- 绑定端口失败，关闭连接");
			serverChannel.close();
			choosenPort = 0;
		} else {
			SDKLog.debug("startNioServer --- 绑定端口OK： " + choosenPort);

			boolean wasAccepting = accepting;
			accepting = false;
			SDKLog.debug("startNioServer --- 注册serverSocketChannel，并开始监听");
			// Wake the selecting thread so the server channel can be registered
			selector.wakeup();

			serverChannel.register(selector, SelectionKey.OP_ACCEPT);

			accepting = wasAccepting;
		}

		return choosenPort;
	}

	/**
	 * Opens and configures a server channel, then closes it without binding and returns port
	 * unchanged; the serverChannel field is left holding the closed channel.
	 */
	public int probePort(int port) throws IOException {
		serverChannel = ServerSocketChannel.open();
		ChannelRegistry.registerServerSocket(serverChannel);
		SDKLog.debug("startNioServer --- 开始启动服务，获取 serverSocketChannel");
		serverChannel.configureBlocking(false);
		ServerSocket ss = serverChannel.socket();
		if (ss.getReceiveBufferSize() < 65536) {
			ss.setReceiveBufferSize(65536);
		}
		SDKLog.debug("startNioServer --- 开始绑定端口： " + port);
		serverChannel.close();
		return port;
	}

	/**
	 * Does not block: run notices stopping only after its current select returns and then does the
	 * shutdown itself.
	 */
	public void stop(Handler stopHandler) throws IOException {
		SDKLog.verbose("准备停止AcceptorChannel.");
		selectTimeout = 100;
		selector.wakeup();
		stopping = true;
		this.stopHandler = stopHandler;
	}

	@Override
	public void run() {
		SDKLog.debug("Acceptor run");
		stopping = false;

		while (!stopping) {
			if (!accepting) {
				continue;
			}
			try {
				if (selector != null && selector.isOpen()) {
					int readyChannel = selector.select(selectTimeout);
					if (readyChannel > 0) {
						SDKLog.debug("Acceptor run in deal");
						Set<SelectionKey> selectedKeySet = selector
								.selectedKeys();
						Iterator<SelectionKey> selectedKeyIter = selectedKeySet
								.iterator();

						while (selectedKeyIter.hasNext()) {
							SelectionKey sk = selectedKeyIter.next();
							// Removing the key before handling it keeps it from being handled
							// again on the next select.
							selectedKeyIter.remove();
							try {
								handleKey(sk);
							} catch (IOException e) {
								SDKLog.verbose(Log.getStackTraceString(e));
								// A failure on one key closes only that connection, without
								// notifying the peer, and the loop goes on.
								closeKey(sk, false);
							}
						}
					}
				}
			} catch (IOException e) {
				SDKLog.verbose(Log.getStackTraceString(e));
				continue;
			}
		}

		try {
			selector.wakeup();
			// hardclose the remaining channels
			Set<SelectionKey> keys = selector.keys();
			for (SelectionKey k : keys) {
				closeKey(k, false);
			}
			SDKLog.debug("关闭所有AcceptorChannel中的socket连接");
			selector.close();

			SDKLog.debug("退出AcceptorChannel.");
			if (stopHandler != null) {
				stopHandler.sendEmptyMessage(16);
			}
		} catch (IOException e) {
			SDKLog.verbose(Log.getStackTraceString(e));
		}

	}

	private void closeKey(SelectionKey k, boolean bnotifyRemote)
			throws IOException {
		// Any Throwable from the orderly close falls back to forceClose, which only logs its own
		// failures.
		try {
			closeChannel(k, bnotifyRemote);
		} catch (Throwable t) {
			forceClose(k);
		}
	}

	private void closeChannel(SelectionKey k, boolean bnotifyRemote)
			throws IOException {

		if (k.channel() instanceof ServerSocketChannel) {
			ServerSocketChannel ssc = (ServerSocketChannel) k.channel();
			ServerSocket ss = ssc.socket();
			ss.close();
			ssc.close();
		} else if (k.channel() instanceof SocketChannel) {
			SocketChannel channel = (SocketChannel) k.channel();
			// Queues command 4160 for the peer and waits one second before the socket is closed.
			if (bnotifyRemote) {
				NioMessage message = NioMessageUtil.createCommandMessage(userInfo, null,
						4160);
				addMessage(k, message);
				SDKLog.debug("文件队列为空，关闭发送请求，断开当前连接");
				SDKLog.debug("发送消息 －－－ NIO_COMMAND_QUIT_NORMAL");

				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					SDKLog.verbose(Log.getStackTraceString(e));
				}

			}
			channel.socket().close();
			channel.close();

		}
		k.cancel();
	}

	private void forceClose(SelectionKey k) {

		SocketChannel channel = (SocketChannel) k.channel();
		if (channel != null) {
			try {
				channel.socket().close();
				channel.close();
			} catch (Throwable e) {
				SDKLog.verbose(Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Handles exactly one readiness kind per call, checked in the order accept, read, write.
	 */
	private void handleKey(SelectionKey selectionKey) throws IOException {
		int messageDataLength = 0;
		SDKLog.debug("handleKey - 当前通道类型：Server AcceptChannel");

		if (selectionKey.isAcceptable()) {
			try {
				SDKLog.debug("有新的连接请求");
				// For accept to be pending the channel
				// must be
				// a server socket channel
				ServerSocketChannel server_channel = (ServerSocketChannel) selectionKey
						.channel();
				// Any failure while accepting, including accept returning null when no connection
				// is pending, is printed and ignored without closing anything.
				SocketChannel socket_channel = server_channel.accept();

				// Set the new channel nonblocking
				socket_channel.configureBlocking(false);
				// The new socket gets its own 16 KB buffer as attachment, in which the read branch
				// accumulates partial frames across reads.
				SelectionKey new_key = socket_channel.register(selector,
						SelectionKey.OP_WRITE, ByteBuffer.allocate(16 * 1024));
				SDKLog.debug("接受该连接请求，并发出消息：NIO_COMMAND_REQUEST_OPTYPE");

				// 重设读写的SO_BUFFER
				if (socket_channel.socket().getSendBufferSize() < 65536) {
					socket_channel.socket().setSendBufferSize(
							65536);
				}
				if (socket_channel.socket().getReceiveBufferSize() < 65536) {
					socket_channel.socket().setReceiveBufferSize(
							65536);
				}

				// The first queued message for every connection is command 4128; addMessage keeps
				// OP_WRITE set so it gets sent.
				NioMessage command = NioMessageUtil.createCommandMessage(userInfo, null,
						4128);
				addMessage(new_key, command);
			} catch (Exception accex) {
				accex.printStackTrace();
				return;
			}
		} else if (selectionKey.isReadable()) {
			boolean bresize = true;
			SDKLog.debug("isReadable get socket");
			SocketChannel channel = (SocketChannel) selectionKey.channel();

			if (!channel.isConnected()) {
				closeKey(selectionKey, false);
				return;
			}

			// The attached buffer is in write mode on entry, so read appends after any bytes kept
			// by compact, and flip then exposes everything buffered.
			ByteBuffer readBuffer = (ByteBuffer) selectionKey.attachment();
			int readsize = channel.read(readBuffer);
			readBuffer.flip();

			if (readsize > 0) {
				int readblockedindex = 0;
				// Parses frames one after another: a 4-byte big-endian length, then that many
				// serialized bytes. Example: limit 64 and length 100 need 104 bytes, so the frame
				// is incomplete and waits for more data.
				while (bresize) {
					try {
						readblockedindex = readBuffer.position();
						messageDataLength = readBuffer.getInt();
						// messageLength代表的是消息体长度，不包括messageLength本身所占字节
						SDKLog.verbose("获取消息数据长度：" + messageDataLength);

						if (messageDataLength > 0) {
							if (readBuffer.limit() >= 4 + messageDataLength) {
								byte[] messageData = new byte[messageDataLength];
								readBuffer.get(messageData);
								NioMessage message = (NioMessage) SerializeUtil
										.deserialize(messageData);

								if (message != null) {
									SDKLog.verbose("消息解析成功，开始进行处理");
									switch (message.messageType) {
									case 256:
										NioOpTypeMessage om = (NioOpTypeMessage) message;
										SDKLog.debug("收到消息：TYPE_MESSAGE_OPTYPE："
												+ om.optype);
										// The key is cancelled before the channel is handed over,
										// so this selector stops watching it once the registrar
										// owns it.
										selectionKey.cancel();

										switch (om.optype) {

										case 1:
											SDKLog.debug("CHANNEL_OP_TYPE_MESSAGE － 注册到消息通道");
											messageRegistrar.acceptChannel(channel);
											break;

										case 2:
											SDKLog.debug("CHANNEL_OP_TYPE_FILE － 注册到文件通道");
											fileRegistrar.acceptChannel(om.sessionID, channel);
											break;

										}

										break;

									}
								}

								// When the frame used up exactly all buffered bytes the buffer is
								// cleared; otherwise the loop parses the next frame.
								if (readBuffer.remaining() == 0) {
									// 读完，结束读方法
									SDKLog.verbose("当前数据都已解析完成，退出解析循环");
									bresize = false;
									readBuffer.clear();
								}

							} else {
								// 数据还不完整，需要继续read数据
								bresize = false;
								SDKLog.verbose("消息包数据还不完整，需要继续read数据， selectionKeyInfo.receiveMessageBuffer.limit(): "
										+ readBuffer.limit()
										+ " - messageDataLength: "
										+ messageDataLength);
								// Rewinding to the frame start and compacting moves the unread
								// bytes to the front, so the next read appends to them.
								readBuffer.position(readblockedindex);
								readBuffer.compact();
							}
						} else {
							bresize = false;

							SDKLog.verbose("消息包长度读取错误，需要继续read数据， readUnitSize: "
									+ readsize
									+ " - messageDataLength: "
									+ messageDataLength
									+ " - receiveMessageBuffer.position: "
									+ readBuffer.position()
									+ " - receiveMessageBuffer.position: "
									+ readBuffer.limit());
							// A zero or negative length is treated like an incomplete frame: the
							// bytes are kept and nothing is skipped.
							readBuffer.position(readblockedindex);
							readBuffer.compact();
						}

					} catch (BufferUnderflowException ex) {
						// 产生了异常情况，可能是消息接收的长度确保是4字节，读进来的字节不到4
						// 需要继续read数据
						bresize = false;
						SDKLog.verbose("消息包长度读取错误，读进来的字节数不足4，需要继续read数据");
						readBuffer.position(readblockedindex);
						readBuffer.compact();
					}
				}

			} else if (readsize < 0) {
				// A negative count means the peer closed its end.
				SDKLog.debug("Accept 当前通道远程被关闭，关闭本地通道， readsize < 0");
				readBuffer.clear();
				closeKey(selectionKey, false);
				return;
			}

		} else if (selectionKey.isWritable()) {

			SDKLog.debug("－－－ 进入Writable...");
			SocketChannel channel = (SocketChannel) selectionKey.channel();

			// At most one queued message is sent per writable event; only type 304 is serialized
			// and written, and any other type is taken off the queue without being sent.
			if (hasMessages(selectionKey)) {
				NioMessage message = pollMessage(selectionKey);

				switch (message.messageType) {

				case 304:

					writeBuffer.clear();
					byte[] messageData = SerializeUtil.serialize(message);

					SDKLog.verbose("写入消息包数据长度： " + messageData.length);
					writeBuffer.putInt(messageData.length);
					SDKLog.verbose("写入消息包数据");
					writeBuffer.put(messageData);
					writeBuffer.flip();
					channel.write(writeBuffer);
					SDKLog.debug("发送通道类型请求的命令消息，请求对方操作类型 － TYPE_MESSAGE_COMMAND");

					break;
				default:
					break;
				}

			}

			// Keeping OP_WRITE only while messages remain stops the selector from waking
			// constantly on a socket that is always writable.
			if (hasMessages(selectionKey)) {
				selectionKey
						.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
				SDKLog.debug("消息队列还有未发送完成的消息, 通道设置为：OP_WRITE | OP_READ");
			} else {
				selectionKey.interestOps(SelectionKey.OP_READ);
				SDKLog.debug("消息队列为空，不需要再发送内容, 通道设置为：OP_READ");
			}

		}
	}

	/**
	 * Callable from any thread; the string literal is one interned object, so all three queue
	 * methods share the same lock.
	 */
	public void addMessage(SelectionKey key, NioMessage message)
			throws ClosedChannelException {
		synchronized ("MESSAGE_LIST") {
			LinkedList<NioMessage> messages = pendingMessages.get(key);
			if (messages == null) {
				messages = new LinkedList<NioMessage>();
				messages.offer(message);
				pendingMessages.put(key, messages);
			} else {
				messages.offer(message);
			}
			key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
			SDKLog.debug("AcceptChannel - addMessage - add newstyle message to send, change to OP_WRITE | OP_READ");

		}
	}

	public boolean hasMessages(SelectionKey key) {
		boolean hasMessage = false;
		synchronized ("MESSAGE_LIST") {
			if (pendingMessages.get(key) != null
					&& pendingMessages.get(key).size() > 0)
				hasMessage = true;
		}
		return hasMessage;
	}

	/**
	 * Returns null when the key has no queue or its queue is empty.
	 */
	public NioMessage pollMessage(SelectionKey key) {
		NioMessage pollMessage = null;
		synchronized ("MESSAGE_LIST") {
			if (pendingMessages.get(key) != null
					&& pendingMessages.get(key).size() > 0)
				pollMessage = pendingMessages.get(key).poll();
		}
		return pollMessage;
	}

}
