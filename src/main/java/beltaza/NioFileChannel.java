/*
 * Runs the non-blocking socket side of a file transfer between devices. One Selector serves every
 * connection, a worker started by the constructor sends heartbeats, and run() must be executed on
 * its own thread to handle connect, read and write events. Connections come from openSendChannel
 * (outgoing, later kept in receiveKeys) or acceptChannel (incoming, kept in sendKeys once the peer
 * registers), and each SelectionKey carries a TransferTask holding buffers, file handles and a
 * state code: 256 idle, 258 sending or 259 receiving. Control messages go through per-key queues
 * and are framed as a 4-byte length plus serialized bytes, while file bytes stream raw through
 * memory-mapped windows of at most 1 MiB. Public methods run on caller threads and coordinate with
 * the selector thread through locks on the literals CHANNEL_LIST and MESSAGE_LIST, the
 * selectorEnabled flag and selector.wakeup().
 */
package beltaza;

import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalThread;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SerializeUtil;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioCommandMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioFileSendMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioRegisterInfoMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implements Runnable so run() can be handed to a thread. run() is the only caller of select(), so
 * every handle* method executes on that thread, while the heartbeat worker and the public methods
 * run on other threads.
 */
public class NioFileChannel implements Runnable {

    /**
     * Loop guard for both run() and the heartbeat worker. It is set by stop() and by the shutdown
     * wait in run(), and reset to false at the start of run().
     */
    boolean exitRequested = false;
    /**
     * Shutdown step read by run(): 0 none, 1 send quit requests to every key, 2 wait up to 10000
     * ms for keys to close, 3 all closed. Only stop() moves it from 0 to 1.
     */
    private int shutdownState = 0;

    private final int protocolVersion = 3;
    /**
     * Name passed to ServiceManager.getService in queryServiceForFile; interfaceDescriptor below
     * is written as the interface token of that binder transaction.
     */
    private final String serviceName = "vcleaner";
    private final String interfaceDescriptor = "VirusCleanerDescriptor";
    /**
     * Filled by loadServiceManager through reflection. Both stay null when that lookup fails;
     * serviceAvailable is then false and queryServiceForFile is not called.
     */
    private Class serviceManagerClass;
    private Method getServiceMethod;

    /**
     * 按会话ID保存的通道 <sessionID, SelectionKey>
     **/
    private HashMap<Long, SelectionKey> sendKeys = new HashMap<Long, SelectionKey>();
    /**
     * Keys by session ID on which receiveFile expects file data. handleConnectable adds a key here
     * once an outgoing connection from openSendChannel completes, and closeChannelSafely removes
     * it; sendKeys, filled when a peer's register info arrives on an accepted channel, is the map
     * sendFile uses.
     */
    private HashMap<Long, SelectionKey> receiveKeys = new HashMap<Long, SelectionKey>();

    /**
     * Single selector for all file connections, opened in the constructor and closed only at the
     * end of run(); both loops in this class stop once it is closed.
     */
    private Selector selector;

    /**
     * <SelectionKey, LinkedList<NioMessage>> messageQueues 消息队列，在用户准备发送消息的时候将消息加入队列
     * 需要保证线程安全
     **/
    private HashMap<SelectionKey, LinkedList<NioMessage>> messageQueues = new HashMap<SelectionKey, LinkedList<NioMessage>>();

    /**
     * Receives progress, completion, stop and cancel notifications. Callbacks run on the selector
     * thread, except those fired from sendFile, receiveFile and the cancel methods, which run on
     * the caller's thread.
     */
    private TransferCallback2 listener;

    /**
     * Local user's info, placed as the sender in every message this class creates.
     */
    private NioUserInfo userInfo;

    /**
     * Only read by the heartbeat loop; this class never sets it to false, so that loop ends
     * through exitRequested or a closed selector.
     */
    private boolean running = true;

    /**
     * Set by the heartbeat worker when a peer misses its reply window. run() then closes every key
     * whose attachment has sending set and clears this flag, so the actual close happens on the
     * selector thread.
     */
    private boolean heartbeatTimeoutPending = false;

    /**
     * When false, run() skips select() for that pass. Code that changes registration or interest
     * ops saves it, clears it, calls wakeup() and restores it afterwards, so the selector thread
     * does not re-enter select() while the change is made.
     */
    private boolean selectorEnabled = true;
    // select默认超时时间
    private int selectTimeout = 10000;

    /**
     * Result of loadServiceManager at construction; a completed file goes to queryServiceForFile
     * only when this is true and the file info's extra is non-empty.
     */
    private boolean serviceAvailable;

    /**
     * Stored by stop(); run() sends it empty message 19 once the selector is closed.
     */
    private Handler handler;

    /**
     * Opens the selector, resolves the service lookup and starts the heartbeat worker on
     * GlobalThread's executor; run() must still be started separately before any socket is
     * serviced. Throws IOException when the selector cannot be opened.
     */
    public NioFileChannel(NioUserInfo userInfo, TransferCallback2 listener) throws IOException {
        this.userInfo = userInfo;
        this.listener = listener;
        selector = Selector.open();

        // load service manager for virus clean
        serviceAvailable = loadServiceManager();

        // Heartbeat worker: about every 9000 ms it walks all registered keys. A connection counts
        // as idle when its state is 256, sendBufferSize is 256 and its last activity is more than
        // 15000 ms old. An idle connection then either gets a heartbeat, or, if one has been
        // outstanding for more than 10000 ms, is flagged for run() to close.
        GlobalThread.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                while (running && !exitRequested && selector.isOpen()) {
                    Set<SelectionKey> selectionKeys = null;
                    try {
                        // The key set is read with selectorEnabled cleared and a wakeup, the same
                        // pattern used for registration; a ClosedSelectorException here ends the
                        // worker.
                        selectorEnabled = false;
                        selector.wakeup();
                        selectionKeys = selector.keys();
                        selectorEnabled = true;
                    } catch (ClosedSelectorException e1) {
                        // 如果你关闭了选择器，立即终止本线程。
                        break;
                    }

                    // 如果当前设备没有连接，说明暂时不需要发送心跳
                    if (selectionKeys.size() > 0) {
                        // A CancelledKeyException raised for one key is logged, and the loop moves
                        // on to the next key.
                        Iterator<SelectionKey> iterator1 = selectionKeys.iterator();
                        while (iterator1.hasNext()) {
                            try {
                                SelectionKey key = iterator1.next();
                                if (key == null || !key.isValid()) {
                                    continue;
                                }
                                TransferState sinf = (TransferState) key.attachment();
                                if (sinf != null) {
                                    // 记录初始的活动时间
                                    if (sinf.lastActiveTime == 0) {
                                        // A zero lastActiveTime means no activity has been
                                        // recorded yet, so the first pass stamps the current time
                                        // instead of treating the key as idle since the epoch.
                                        sinf.lastActiveTime = System.currentTimeMillis();
                                    }
                                    // 处理心跳
                                    // 空闲超过15秒发送心跳，然后判断10秒超时
                                    if (sinf.transferState == 256 && sinf.sendBufferSize == 256
                                            && System.currentTimeMillis() - sinf.lastActiveTime > 15000) {
                                        SDKLog.debug("文件通道已经空闲超过15000, 进入心跳处理, time: "
                                                + System.currentTimeMillis());

                                        // 当前连接处于等待心跳回馈状态，超过10秒未收到回馈，关闭连接
                                        if (sinf.receiving) {
                                            // Here receiving means a heartbeat is awaiting its
                                            // reply, and totalBytes holds the time it was sent.
                                            // Example: sent at t and checked at t+12000, 12000 >
                                            // 10000, so receiving is cleared, totalBytes reset,
                                            // sending set and heartbeatTimeoutPending raised for
                                            // run().
                                            if (System.currentTimeMillis() - sinf.totalBytes > 10000) {
                                                // 当前通道超时，标记后由select线程关闭
                                                SDKLog.debug("文件通道心跳超过10000时间未收到，该通道已经超时, time: "
                                                        + System.currentTimeMillis());
                                                sinf.receiving = false;
                                                sinf.totalBytes = 0;
                                                sinf.sending = true;
                                                heartbeatTimeoutPending = true;
                                            }
                                        } else {
                                            // 当前连接没有等待心跳回馈的紧急状态，发送心跳
                                            SDKLog.debug("文件通道已经空闲超过15000, 开始发送心跳, time: "
                                                    + System.currentTimeMillis());
                                            // Only accepted channels (incoming true) send the
                                            // ALIVE command 4112. On outgoing channels the flag
                                            // and timestamp are still set, and handleMessage
                                            // refreshes them when the peer's ALIVE arrives, so
                                            // they do not time out while the peer keeps sending
                                            // heartbeats.
                                            if (sinf.incoming) {
                                                try {
                                                    enqueueMessage(key, NioMessageUtil.createCommandMessage(
                                                            userInfo, null, 4112));
                                                } catch (ClosedChannelException e) {
                                                    SDKLog.debug(Log.getStackTraceString(e));
                                                }
                                            }
                                            // 发送心跳无论是否成功都回复状态
                                            sinf.receiving = true;

                                            // 记录一下当前时间，用于判断对方是否回复
                                            sinf.totalBytes = System.currentTimeMillis();
                                        }
                                    } else {
                                        // 通道不空闲或空闲时间未到，恢复心跳状态
                                        sinf.receiving = false;
                                    }
                                }
                            } catch (CancelledKeyException e) {
                                SDKLog.info("当前SelectionKey已经无效，处理下一个。");
                            }
                        }
                    }
                    // Wakes the selector so run() is not left blocked for its full select timeout
                    // after this pass; the worker then sleeps 9000 ms before the next walk.
                    selector.wakeup();
                    try {
                        Thread.sleep(9000);
                    } catch (InterruptedException e) {
                        SDKLog.debug(Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    // 通过该方法创建socket channel用于发送
    public void openSendChannel(long userID, NioUserInfo remoteUserInfo, String extra) throws IOException {
        // Opens a non-blocking outgoing connection; nothing happens when the selector is missing
        // or closed. The key starts with OP_CONNECT, and handleConnectable finishes the connection
        // and files the key under receiveKeys by userID. extra becomes the task's filePath, the
        // directory prefix receiveFile uses when the incoming file info has no receive path.
        if (selector != null && selector.isOpen()) {
            SocketChannel socketChannel = SocketChannel.open();
            ChannelRegistry.registerSocket(socketChannel);
            // 并改为非阻塞
            socketChannel.configureBlocking(false);

            // selectorEnabled is cleared and the selector woken before register(), since
            // SelectableChannel.register blocks while another thread is inside select() on the
            // same selector; the previous value is restored afterwards.
            boolean prevSelectorEnable = selectorEnabled;
            selectorEnabled = false;

            selector.wakeup();

            SelectionKey key = socketChannel.register(selector, SelectionKey.OP_CONNECT);

            // Buffers are allocated before they are cleared below; the task is the per-connection
            // state every handler reads back through key.attachment().
            TransferTask task = new TransferTask();
            task.allocateBuffers();
            task.sessionId = userID;
            task.user = remoteUserInfo;
            task.incoming = false;
            task.filePath = extra;

            // 清空Buffer
            task.sendMessageBuffer.clear();
            task.receiveMessageBuffer.clear();

            // 将当前连接的附加数据attachment设置为与当前socket相关联的数据
            key.attach(task);

            // Send and receive buffers are raised to at least 65536 bytes: a default of 32768
            // becomes 65536, while a larger default is kept. 65536 is also the size of the chunk
            // handleWritable copies per pass.
            socketChannel.socket().setSoTimeout(60000);
            if (socketChannel.socket().getSendBufferSize() < 65536) {
                socketChannel.socket().setSendBufferSize(65536);
            }
            if (socketChannel.socket().getReceiveBufferSize() < 65536) {
                socketChannel.socket().setReceiveBufferSize(65536);
            }

            // Because the channel is non-blocking, connect() below normally returns before the
            // connection exists; completion is signalled through OP_CONNECT and handled in
            // handleConnectable.
            selectorEnabled = prevSelectorEnable;

            // 向服务器发出连接请求
            socketChannel.connect(new InetSocketAddress(remoteUserInfo.ip, remoteUserInfo.listenPort));

            SDKLog.info("FileChannel Connect to : " + remoteUserInfo.ip + " : "
                    + remoteUserInfo.listenPort);
        }
    }

    // 接收到其它设备发起文件传输请求，建立接收通道
    public void acceptChannel(long userID, SocketChannel socketChannel) throws IOException {
        // Adopts a socket accepted elsewhere as an incoming file channel: it is registered for
        // OP_READ with incoming true, and command 4144 is queued asking the peer for its register
        // info. task.user stays unset until that info (type 288) arrives and handleMessage files
        // the key in sendKeys, so accepted channels are the ones sendFile writes to. Does nothing
        // when the selector is missing or closed.
        if (selector != null && selector.isOpen()) {
            ChannelRegistry.registerSocket(socketChannel);

            SDKLog.info("文件通道 - onAcceptedConnect");

            // 设置为非阻塞模式
            socketChannel.configureBlocking(false);
            SDKLog.info("onAcceptedConnect : register");

            boolean prevSelectorEnable = selectorEnabled;
            selectorEnabled = false;

            selector.wakeup();

            SelectionKey key = socketChannel.register(selector, SelectionKey.OP_READ);

            TransferTask task = new TransferTask();
            task.allocateBuffers();
            task.sessionId = userID;
            task.incoming = true;

            // 清空Buffer
            task.sendMessageBuffer.clear();
            task.receiveMessageBuffer.clear();

            // 将当前连接的附加数据attachment设置为与当前socket相关联的数据
            key.attach(task);

            selectorEnabled = prevSelectorEnable;

            SDKLog.info("onAcceptedConnect - 发送消息：NIO_COMMAND_REQUEST_REGISTER");
            // 请求对方发送注册信息
            enqueueMessage(key, NioMessageUtil.createCommandMessage(userInfo, null, 4144));
        }
    }

    /**
     * Selector loop, run on its own thread until exitRequested. Each pass selects for up to
     * selectTimeout ms and dispatches ready keys, then closes keys flagged by a heartbeat timeout,
     * then advances the shutdown steps. After the loop, every remaining key and the selector are
     * closed and the handler gets message 19. A handler that returns false has its channel closed
     * and listener.stopTask called.
     */
    @Override
    public void run() {
        selectorEnabled = true;
        SDKLog.info("FileChannel run");
        // Shutdown flags are reset on entry, so run() begins with no shutdown in progress even if
        // stop() was called earlier.
        exitRequested = false;
        shutdownState = 0;
        long shutdownBeginAt = 0;

        while (!exitRequested) {
            // selectorEnabled为false时跳过本轮select
            if (selectorEnabled) {
                try {
                    if (selector != null && selector.isOpen()) {
                        if (selector.select(selectTimeout) > 0) {
                            Set<SelectionKey> readyKeys = selector.selectedKeys();
                            Iterator<SelectionKey> ite = readyKeys.iterator();
                            while (ite.hasNext()) {
                                SelectionKey key = (SelectionKey) ite.next();
                                // Each key is removed from the selected set as it is taken,
                                // because the selector only adds to that set and a key left in it
                                // would be processed again on the next pass.
                                ite.remove();
                                // 如果当前key为空，则继续后续keys
                                if (key == null || !key.isValid()) {
                                    continue;
                                }

                                // 如果消息处理错误，就关闭该通道并结束本轮处理
                                boolean handOK = dispatchKey(key);
                                if (!handOK) {
                                    SDKLog.debug("文件通道消息处理错误，将关闭通道并退出");
                                    long sessionID = 0;
                                    NioUserInfo user = null;
                                    TransferTask sif = null;

                                    // Session ID and user are read from the attachment before
                                    // closeChannelSafely cancels the key, so the listener can be
                                    // told which session stopped.
                                    sif = (TransferTask) key.attachment();
                                    sessionID = sif.sessionId;
                                    user = sif.user;

                                    // 将当前错误的通道关闭
                                    closeChannelSafely(key);
                                    // 通知停止传输
                                    if (listener != null) {
                                        listener.stopTask(sessionID, user);
                                    }
                                    // The break ends this pass early; ready keys not yet taken
                                    // stay in the selected-key set.
                                    break;
                                }
                            }
                        }
                    }

                    // 处理心跳超时
                    if (heartbeatTimeoutPending) {
                        // Runs on the selector thread after the heartbeat worker raised the flag.
                        // Every valid key whose attachment has sending set is closed and reported
                        // through listener.stopTask, then the flag is cleared; cancelled keys
                        // leave the key set only at the next select, so closing them here does not
                        // disturb this iteration.
                        Set<SelectionKey> selectionKeys = selector.keys();
                        if (selectionKeys.size() > 0) {
                            for (SelectionKey key : selectionKeys) {
                                if (key == null || !key.isValid()) {
                                    continue;
                                }
                                TransferState sinf = (TransferState) key.attachment();
                                // 心跳已超时的连接
                                if (sinf.sending) {
                                    // sending was set by the heartbeat worker only for keys whose
                                    // heartbeat reply is more than 10000 ms overdue.
                                    NioUserInfo user = sinf.user;
                                    long sessionId = sinf.sessionId;
                                    closeChannelSafely(key);
                                    listener.stopTask(sessionId, user);
                                    SDKLog.debug("文件通道 - 超过HEART_BEAT_TIME_OUT的时间未收到心跳反馈"
                                            + "，连接可能已经断开, 主动关闭本地连接.");
                                }
                            }
                        }
                        heartbeatTimeoutPending = false;
                    }

                } catch (IOException e) {
                    SDKLog.debug(Log.getStackTraceString(e));
                }
            }

            if (shutdownState != 0) {
                switch (shutdownState) {
                    // The timestamp taken in step 1 is what step 2 measures its 10000 ms limit
                    // from; each registered key gets quit command 4160 through sendQuitRequest.
                    case 1: { // 开始 - 给所有的连接发送退出请求
                        shutdownBeginAt = System.currentTimeMillis();
                        selector.wakeup();
                        Set<SelectionKey> selectedKeys = selector.keys();
                        for (SelectionKey k : selectedKeys) {
                            try {
                                sendQuitRequest(k);
                            } catch (ClosedChannelException e) {
                                SDKLog.debug(Log.getStackTraceString(e));
                            }
                        }
                        SDKLog.info("通知所有channel，准备退出，并开始等待退出应答");
                        shutdownState = 2;
                        break;
                    }
                    // Step 2 waits while any key is still registered. Once 10000 ms have passed
                    // since step 1 (for example, started at t and checked at t+10050), all
                    // remaining keys are closed and exit is requested; with no keys left, it moves
                    // to step 3 and exits.
                    case 2: { // 等待退出应答
                        int keySize = selector.keys().size();
                        if (keySize > 0) {
                            long passAt = System.currentTimeMillis();
                            if (passAt - shutdownBeginAt >= 10000L) {
                                SDKLog.info("在"
                                        + 10000L
                                        + "秒的时间里，channel仍然未全部关闭，强行退出！");
                                TransferLog.logInfo("CHANNEL_QUIT_WAIT_REMOTE_ACK", "[shouldExit!]");
                                Set<SelectionKey> selectedKeys = null;
                                selector.wakeup();
                                selectedKeys = selector.keys();
                                for (SelectionKey k : selectedKeys) {
                                    closeChannelSafely(k);
                                }
                                SDKLog.info("将所有剩下有效的channel都关闭，开始退出FileChannel");
                                exitRequested = true;
                            }
                        } else {
                            SDKLog.info("所有channel已经关闭，开始退出FileChannel");
                            shutdownState = 3;
                            exitRequested = true;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // 将所有剩下有效的channel都关闭
        Set<SelectionKey> selectedKeys = selector.keys();
        // Final sweep after the loop: closes every key still registered, whether or not shutdown
        // finished normally; closing the selector afterwards also ends the heartbeat worker's
        // loop.
        for (SelectionKey k : selectedKeys) {
            closeChannelSafely(k);
        }
        SDKLog.info("将所有剩下有效的socket都关闭，开始退出FileChannel");

        // 关闭selector
        try {
            if (selector != null && selector.isOpen()) {
                selector.close();
            }
        } catch (IOException e) {
            SDKLog.debug(Log.getStackTraceString(e));
        }
        SDKLog.info("退出FileChannel.");
        if (handler != null) {
            // Message 19 tells the owner of the handler that the channel thread has finished.
            handler.sendEmptyMessage(19);
        }
    }

    /**
     * Begins shutdown from any thread. It shortens the select timeout to 100 ms so run() reacts
     * quickly, wakes the selector, and sets exitRequested and shutdownState 1. The handler given
     * here is the one run() notifies with message 19; null means no notification.
     */
    public void stop(Handler handler) {
        SDKLog.debug("准备停止FileChannel.");
        // 降低select阻塞时间
        selectTimeout = 100;
        selector.wakeup();
        exitRequested = true;
        shutdownState = 1;
        this.handler = handler;
    }

    /**
     * Routes a ready key to exactly one handler, checking connect, then read, then write; a key
     * that is both readable and writable is only read in this pass, and its write waits for a
     * later select. Returns false only when that handler reports an error the caller must answer
     * by closing the channel; an invalid key counts as success.
     */
    private boolean dispatchKey(SelectionKey key) throws IOException {
        if (key == null || !key.isValid()) {
            return true;
        }

        if (key.isConnectable()) {
            return handleConnectable(key);
        }

        if (key.isReadable()) {
            return handleReadable(key);
        }

        if (key.isWritable()) {
            return handleWritable(key);
        }
        return true;
    }

    /**
     * Completes a non-blocking connect. When finishConnect returns true, the key is filed in
     * receiveKeys under the task's session ID and switched to OP_READ. When it returns false, the
     * key keeps OP_CONNECT and is retried on a later select. An IOException returns false, so
     * run() closes the channel and calls stopTask.
     */
    private boolean handleConnectable(SelectionKey key) throws IOException {
        // Locks on a string literal, which Java interns, so every instance of this class and every
        // method here that uses the same literal share one lock.
        synchronized ("CHANNEL_LIST") {
            try {
                SDKLog.info("文件通道 － handleConnectable");
                TransferTask task = (TransferTask) key.attachment();
                task.lastActiveTime = System.currentTimeMillis();
                SocketChannel sc = (SocketChannel) key.channel();
                if (sc.isConnectionPending()) {
                    try {
                        if (sc.finishConnect()) {
                            SDKLog.info("完成连接！");
                            // 连接完成后记录为接收通道，并等待读取
                            receiveKeys.put(task.sessionId, key);
                            key.interestOps(SelectionKey.OP_READ);
                        }
                    } catch (IOException e) {
                        SDKLog.debug(Log.getStackTraceString(e));
                        return false;
                    } catch (CancelledKeyException e) {
                        SDKLog.debug(Log.getStackTraceString(e));
                    }
                }
            } catch (NullPointerException e) {
                SDKLog.debug(Log.getStackTraceString(e));
                // After a null pointer, the result is true if the key is gone or cancelled, so
                // run() does not close it again, and false for a still-valid key, which run() then
                // closes and reports.
                return null == key || !key.isValid();
            }
        }
        return true;
    }

    /**
     * Reads from a connection in one of two modes chosen by the task state. In state 259 the raw
     * bytes are file content, written into a memory-mapped window of the temp file; in any other
     * state they are length-prefixed serialized messages passed to handleMessage. Returns true in
     * every handled case, including end of stream, where the channel is closed and stopTask
     * reported here rather than by run().
     */
    private boolean handleReadable(SelectionKey key) throws IOException {
        if (key == null) {
            return true;
        }
        try {
            long readUnitSize = 0;
            TransferTask task = (TransferTask) key.attachment();
            // A channel that is no longer connected but still reported readable is closed here,
            // and the listener is told to stop the task.
            SocketChannel sc = (SocketChannel) key.channel();

            // 如果连接无效，则移除channel，但key不在此处移除
            if (!sc.isConnected()) {
                NioUserInfo userInfo = null;
                long sessionId = 0;

                userInfo = task.user;
                sessionId = task.sessionId;

                // 关闭通道
                SDKLog.info("文件通道 － 连接无效，但收到消息，将关闭该通道");
                closeChannelSafely(key);
                if (listener != null) {
                    listener.stopTask(sessionId, userInfo);
                }
                return true;
            }

            // 接收文件状态时，读取文件到文件
            if (task.transferState == 259) {
                // While paused (set by the cancel methods), nothing is read in file mode; the
                // cancel methods drain those bytes themselves.
                if (!task.paused) {
                    // Fills receiveMessageBuffer until it is full or a read returns 0. A negative
                    // read means the peer closed mid-file, so the temp file is closed and deleted,
                    // the channel closed and stopTask reported.
                    while (task.receiveMessageBuffer.remaining() > 0) {
                        readUnitSize = sc.read(task.receiveMessageBuffer);
                        if (readUnitSize == 0) {
                            break;
                        } else if (readUnitSize < 0) {
                            NioUserInfo userInfo = null;
                            long sessionId = 0;

                            userInfo = task.user;
                            sessionId = task.sessionId;

                            task.clearBuffers();
                            task.resetTransfer();

                            // 如果文件未接收完，则删除文件
                            try {
                                task.fileWriteBuffer = null;
                                task.tempFileChannel.close();
                                task.tempRandomAccessFile.close();
                            } catch (IOException e) {
                                SDKLog.debug(Log.getStackTraceString(e));
                            }
                            task.tempFile.delete();
                            closeChannelSafely(key);

                            if (listener != null) {
                                listener.stopTask(sessionId, userInfo);
                            }
                            return true;
                        }
                    }
                    // 刷新最后连接时间
                    task.lastActiveTime = System.currentTimeMillis();
                    // 置为读模式
                    try {
                        // After flip, limit equals the number of bytes read this pass. If the
                        // mapped window has less room than that, a new window is mapped at
                        // receivedBytes, sized min(remaining file bytes, 1048576). Example:
                        // totalSize 3000000 with 2097152 received leaves 902848, which is mapped
                        // whole.
                        task.receiveMessageBuffer.flip();
                        if (task.fileWriteBuffer.remaining() < task.receiveMessageBuffer.limit()) {
                            // 当前剩余
                            long remain = task.totalSize - task.receivedBytes;
                            // 将要写的总字节数
                            long totalBytes = 0;
                            if (remain > 1048576L) {
                                totalBytes = 1048576L;
                            } else {
                                totalBytes = remain;
                            }

                            task.fileWriteBuffer = task.tempFileChannel.map(
                                    FileChannel.MapMode.READ_WRITE, task.receivedBytes, totalBytes);
                            TransferLog.logInfo("NioFileChannel", "Error TAG  which in");
                        }

                        try {
                            task.fileWriteBuffer.put(task.receiveMessageBuffer);
                        } catch (Exception e) {
                            TransferLog.logInfo("NioFileChannel", "receiveFileMapBuffer remain "
                                    + task.fileWriteBuffer.remaining() + " receiveMessageBuffer.limit "
                                    + task.receiveMessageBuffer.limit());
                        }
                        // receivedBytes advances by the whole chunk held in the buffer, which is
                        // then cleared for the next read.
                        task.receivedBytes = task.receivedBytes + task.receiveMessageBuffer.limit();
                        task.receiveMessageBuffer.clear();

                        // 文件传输完成
                        if (task.receivedBytes == task.totalSize) {
                            // Completion needs an exact match of receivedBytes and totalSize.
                            // State returns to 256, and the trailing character receiveFile
                            // appended is dropped from the name (photo.jpg_ becomes photo.jpg).
                            // Unless overwriting is allowed, NioUtil.makeUniqueFileName picks a
                            // name in the same directory; any file already at the final path is
                            // deleted and the temp file renamed onto it.
                            SDKLog.info("文件：" + task.fileInfo.receiveFileFullPath
                                    + "接收完成,  总共接收字节数：" + task.receivedBytes);
                            // 先将mode改为空闲状态
                            task.transferState = 256;
                            // 去掉接收文件时候加上的后缀名
                            task.fileInfo.receiveFileName = task.fileInfo.receiveFileName.substring(0,
                                    task.fileInfo.receiveFileName.length() - 1);

                            // 生成文件名，文件能够被覆盖就直接覆盖
                            String fileName = task.fileInfo.isReceiveFileOverwrite ? task.fileInfo.receiveFileName
                                    : NioUtil.makeUniqueFileName(task.tempFile.getParent(),
                                    task.fileInfo.receiveFileName);
                            // 构造文件对象
                            File finallyFile = new File(task.tempFile.getParent(), fileName);
                            SDKLog.debug("pre receive file full path : "
                                    + task.fileInfo.receiveFileFullPath + " - pre file name: "
                                    + task.fileInfo.receiveFileName + " - acture file path: "
                                    + task.tempFile.getParent() + " - acture file name: "
                                    + task.fileInfo.receiveFileName
                                    + " - finallyFile.getAbsolutePath: "
                                    + finallyFile.getAbsolutePath());
                            if (finallyFile.exists()) {
                                finallyFile.delete();
                            }

                            // 文件传输完成，重命名
                            task.tempFile.renameTo(finallyFile);

                            // 将绝对路径加入到文件对象的字段中
                            task.fileInfo.receiveFileFullPath = finallyFile.getAbsolutePath();
                            // fileState 18 and the final absolute path are stored in the file info
                            // before the listener sees it; the mapped buffer reference is dropped
                            // and both file handles are closed.
                            task.fileInfo.fileState = 18;
                            task.fileWriteBuffer = null;
                            task.resetTransfer();

                            // 关闭文件channel
                            task.tempFileChannel.close();
                            // 关闭random access file
                            task.tempRandomAccessFile.close();

                            // 把接收到的文件交给系统服务处理
                            if (serviceAvailable && null != task.fileInfo.extra
                                    && !"".equals(task.fileInfo.extra)) {
                                // When the service lookup succeeded and extra is non-empty, the
                                // final path and extra are sent to the binder service; the boolean
                                // result is only logged.
                                boolean result = queryServiceForFile(finallyFile.getAbsolutePath(),
                                        task.fileInfo.extra);
                                SDKLog.debug("selastTime = " + result);
                            }

                            // 通知进度和接收完成
                            if (listener != null) {
                                // The listener first gets a 100 percent progress update with speed
                                // 0 and the total size, then the received-file callback.
                                listener.updateProgress(task.sessionId, task.user, task.fileInfo,
                                        100, 0, task.totalSize);
                                listener.onFileReceived(task.sessionId, task.user, task.fileInfo);
                            }
                        } else {
                            long currentTime = System.currentTimeMillis();
                            // Progress is sent at most once per second: the first chunk only
                            // starts the tick, and later chunks report once more than 1000 ms have
                            // passed, with percent = receivedBytes * 100 / totalSize truncated to
                            // int, e.g. 500000 of 2000000 gives 25.
                            if (task.lastReceiveTick == 0) {
                                task.lastReceiveTick = System.currentTimeMillis();
                            } else if (currentTime - task.lastReceiveTick > 1000) {
                                long newBytes = task.receivedBytes - task.receivedAtLastTick;
                                task.receivedAtLastTick = task.receivedBytes;
                                float bpms = (Math.round(newBytes
                                        / ((float) (currentTime - task.lastReceiveTick) * 1000)
                                        * 10) / (float) 10);

                                // 重启计时器
                                task.lastReceiveTick = System.currentTimeMillis();
                                if (listener != null) {
                                    listener.updateProgress(task.sessionId, task.user,
                                            task.fileInfo, (int) ((double) task.receivedBytes
                                                    / task.totalSize * 100), bpms, task.receivedBytes);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // An I/O failure while mapping, renaming or closing ends file mode. State
                        // goes back to 256, the temp file is closed and deleted, error code 560 is
                        // set, and the listener's onFileSent gets the file info carrying that
                        // code; the channel itself stays open.
                        SDKLog.debug(Log.getStackTraceString(e));
                        // 发生异常退出大文件接收模式，删除已接收文件
                        SDKLog.info("文件：" + task.fileInfo.receiveFileFullPath
                                + " － 接收文件异常，退出大文件接收模式");
                        task.transferState = 256;
                        task.resetTransfer();

                        // 如果文件未接收完，则删除文件
                        try {
                            task.fileWriteBuffer = null;
                            task.tempFileChannel.close();
                            task.tempRandomAccessFile.close();
                            task.tempFile.delete();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        task.fileInfo.errorCode = 560;
                        if (listener != null) {
                            listener.onFileSent(task.sessionId, task.user, task.fileInfo);
                        }
                    }
                } else {
                    SDKLog.debug("文件接收被取消!");
                }
            } else {
                // 一次读入所有内容
                readUnitSize = sc.read(task.receiveMessageBuffer);
                // In message mode, one read appends to whatever partial frame the previous
                // compact() left at the front of the buffer.
                if (readUnitSize > 0) {
                    // 记录最后活动时间
                    task.lastActiveTime = System.currentTimeMillis();
                    // 标志继续读取
                    boolean needReadMore = true;
                    // 记录开始读取的地方
                    int beginPosition = 0;
                    // 一个消息包的数据总长
                    int messageDataLength = 0;
                    // 每个包以规程长度开头
                    if (null != task.receiveMessageBuffer) {
                        // Flip switches to draining: position 0, limit at the last byte read. Each
                        // frame is a 4-byte length followed by that many serialized bytes.
                        task.receiveMessageBuffer.flip();
                    }
                    // 循环处理消息
                    while (needReadMore) {
                        try {
                            if (null != task.receiveMessageBuffer) {
                                // beginPosition remembers where the current frame starts, so an
                                // incomplete frame can be rewound and kept for the next read.
                                beginPosition = task.receiveMessageBuffer.position();
                            }
                            if (null != task.receiveMessageBuffer) {
                                messageDataLength = task.receiveMessageBuffer.getInt();
                            } else {
                                messageDataLength = 0;
                            }
                            // A frame is consumed only when the buffer holds its length plus the 4
                            // prefix bytes. Example: 10 bytes read, holding length 6 and 6 payload
                            // bytes, give limit 10 >= 6 + 4, so the message is deserialized and
                            // handled, and the now-empty buffer is compacted.
                            if (messageDataLength > 0) {
                                // 这个读取的数据中可能有多个序列化的消息
                                if (null != task.receiveMessageBuffer
                                        && task.receiveMessageBuffer.limit()
                                        >= messageDataLength + 4) {
                                    // 为当前消息初始化数据空间
                                    byte[] messageStream = new byte[messageDataLength];
                                    // 将当前内容读入
                                    task.receiveMessageBuffer.get(messageStream);
                                    NioMessage message = (NioMessage) SerializeUtil
                                            .deserialize(messageStream);

                                    if (message != null) {
                                        handleMessage(key, message);
                                    }

                                    // After a handled message the buffer can be null, because
                                    // handleMessage may close the channel and closeChannelSafely
                                    // drops it; that ends the loop. With bytes left over, the loop
                                    // parses the next frame.
                                    if (null == task.receiveMessageBuffer) {
                                        needReadMore = false;
                                    } else if (task.receiveMessageBuffer.remaining() == 0) {
                                        task.receiveMessageBuffer.compact();
                                        // 等待后面的读取
                                        needReadMore = false;
                                    }
                                } else {
                                    // 数据还不够，继续读取
                                    SDKLog.debug("消息包数据还不完整，需要继续read数据， selectionKeyInfo.receiveMessageBuffer.limit(): "
                                            + task.receiveMessageBuffer.limit()
                                            + " - messageDataLength: " + messageDataLength);
                                    // For a short frame, the position goes back to its length
                                    // prefix, and compact() shifts the partial frame to the start
                                    // of the buffer, leaving it in write mode for the next read.
                                    task.receiveMessageBuffer.position(beginPosition);
                                    task.receiveMessageBuffer.compact();
                                    needReadMore = false;
                                }
                            } else {
                                // 没有收到长度信息
                                SDKLog.debug("消息包长度读取错误，需要继续read数据， readUnitSize: " + readUnitSize
                                        + " - messageDataLength: " + messageDataLength
                                        + " - selectionKeyInfo.receiveMessageBuffer.position: "
                                        + task.receiveMessageBuffer.position()
                                        + " - selectionKeyInfo.receiveMessageBuffer.position: "
                                        + task.receiveMessageBuffer.limit());
                                // A length of zero or less is handled the same way as an
                                // incomplete frame: the bytes are kept and parsing stops until the
                                // next read.
                                task.receiveMessageBuffer.position(beginPosition);
                                task.receiveMessageBuffer.compact();
                                needReadMore = false;
                            }
                        } catch (BufferUnderflowException e) {
                            // 没有收到4个字节长度
                            SDKLog.debug("消息包长度读取错误，读进来的字节数不足4，需要继续read数据， selectionKeyInfo.receiveMessageBuffer.position: "
                                    + task.receiveMessageBuffer.position()
                                    + " - selectionKeyInfo.receiveMessageBuffer.position: "
                                    + task.receiveMessageBuffer.limit());
                            // Fewer than 4 bytes left makes getInt throw, and those bytes are kept
                            // the same way. Example: 3 bytes at positions 12 to 14 are moved to 0
                            // to 2.
                            task.receiveMessageBuffer.position(beginPosition);
                            task.receiveMessageBuffer.compact();
                            needReadMore = false;
                        }

                    }
                } else if (readUnitSize < 0) {
                    // A negative read in message mode means the peer closed the connection:
                    // buffers and transfer state are reset, the channel closed and stopTask
                    // reported.
                    SDKLog.info("FileChannel 当前通道远程被关闭，关闭本地通道， readsize < 0");
                    NioUserInfo userInfo = null;
                    long sessionId = 0;

                    userInfo = task.user;
                    sessionId = task.sessionId;

                    task.clearBuffers();
                    task.resetTransfer();

                    // 关闭通道
                    closeChannelSafely(key);
                    if (listener != null) {
                        listener.stopTask(sessionId, userInfo);
                    }
                    return true;
                }
            }

            // read处理结束，准备下次状态
            if (null != key && key.isValid()) {
                // Interest after reading: file receive keeps only OP_READ, and an idle channel
                // adds OP_WRITE while messages are queued. Other states, such as 258 during a
                // send, leave the interest set as it was.
                if (task.transferState == 259) {
                    key.interestOps(SelectionKey.OP_READ);
                } else if (task.transferState == 256) {
                    if (hasPendingMessage(key)) {
                        key.interestOps(SelectionKey.OP_WRITE + SelectionKey.OP_READ);
                    } else {
                        key.interestOps(SelectionKey.OP_READ);
                    }
                }
            }
        } catch (NullPointerException e) {
            // Same rule as in handleConnectable: true when the key is already gone or cancelled,
            // false for a valid key so run() closes it.
            return null == key || !key.isValid();
        } catch (CancelledKeyException e) {
            SDKLog.debug(Log.getStackTraceString(e));
        }

        return true;
    }

    /**
     * Acts on one decoded message under the CHANNEL_LIST lock; replies are queued with
     * enqueueMessage and written later by handleWritable. Commands handled: 4112 heartbeat
     * (answered with 4113), 4113 heartbeat reply, 4144 register request, 4128 channel-type request
     * (answered with type 2), 4160 quit request (answered with 4176) and 4176 quit
     * acknowledgement. Other types: register info 288 and register OK 4129; anything else is
     * ignored.
     */
    private void handleMessage(SelectionKey key, NioMessage message) throws IOException {
        synchronized ("CHANNEL_LIST") {
            try {
                TransferState sinf = (TransferState) key.attachment();
                // 处理每个消息的内容
                switch (message.messageType) {
                    case 304: // TYPE_MESSAGE_COMMAND
                        switch (((NioCommandMessage) message).commandType) {
                            case 4112: // NIO_COMMAND_ALIVE
                                SDKLog.debug("文件通道 - 收到 - NIO_COMMAND_ALIVE");
                                // An outgoing channel never sends heartbeats itself, so it treats
                                // the peer's heartbeat as proof of life: it stamps totalBytes and
                                // clears receiving, so its own timeout check does not fire.
                                if (!sinf.incoming) {
                                    // 记录当前时间
                                    sinf.totalBytes = System.currentTimeMillis();
                                    // 当前可以等待一次发送的机会
                                    sinf.receiving = false;
                                }
                                // 回复心跳
                                enqueueMessage(key, NioMessageUtil.createCommandMessage(userInfo,
                                        message.fromUser, 4113));
                                break;
                            case 4113: // NIO_COMMAND_ALIVE_OK
                                SDKLog.debug("文件通道 - 收到 - NIO_COMMAND_ALIVE_OK");
                                // 收到对方回复的心跳，结束等待
                                sinf.receiving = false;
                                // 清空记录的超过时间
                                sinf.totalBytes = 0;
                                break;
                            case 4144: // NIO_COMMAND_REQUEST_REGISTER
                                SDKLog.info("收到 - NIO_COMMAND_REQUEST_REGISTER");
                                // 发送注册消息
                                enqueueMessage(key, NioMessageUtil
                                        .createRegisterInfoMessage(userInfo, null));
                                SDKLog.info("回发送消息 －－－ " + "TYPE_REGISTER_INFO");
                                break;
                            case 4128: // NIO_COMMAND_REQUEST_OPTYPE
                                SDKLog.info("收到 - NIO_COMMAND_REQUEST_OPTYPE, " + "并回送当前类型："
                                        + "CHANNEL_OP_TYPE_FILE");
                                // 发送文件通道类型
                                enqueueMessage(key, NioMessageUtil.createOpTypeMessage(
                                        sinf.sessionId, userInfo, null, 2));
                                break;
                            case 4160: // NIO_COMMAND_QUIT_NORMAL
                                SDKLog.info("收到 －－－ NIO_COMMAND_QUIT_NORMAL");
                                // 发送可以退出的消息
                                enqueueMessage(key, NioMessageUtil.createCommandMessage(userInfo,
                                        null, 4176));
                                break;
                            case 4176: // NIO_COMMAND_QUIT_NORMAL_OK
                                // On the quit acknowledgement, the connection is closed here and
                                // listener.resumeTask is given the session and user read just
                                // before the close.
                                SDKLog.info("收到 －－－ NIO_COMMAND_QUIT_NORMAL_OK");
                                // 关闭这个连接
                                NioUserInfo userInfo = null;
                                long sessionId = 0;
                                userInfo = sinf.user;
                                sessionId = sinf.sessionId;
                                closeChannelSafely(key);
                                if (listener != null) {
                                    listener.resumeTask(sessionId, userInfo);
                                }
                                break;
                        }
                        break;
                    case 288: // TYPE_REGISTER_INFO
                        NioRegisterInfoMessage rim = (NioRegisterInfoMessage) message;
                        SDKLog.info("接受用户注册信息 － " + rim.fromUser.nickName);
                        // The peer's register info supplies the task's user, and the key is filed
                        // in sendKeys by session ID; from here on, sendFile can use this channel.
                        // Register OK 4129 is queued as the reply.
                        sinf.user = rim.fromUser;

                        // 以会话ID记录当前发送通道
                        sendKeys.put(sinf.sessionId, key);
                        enqueueMessage(key, NioMessageUtil.createRegisterOKMessage(userInfo, null,
                                null));
                        break;
                    case 4129: // TYPE_REGISTER_OK
                        SDKLog.info("收到 - TYPE_REGISTER_OK");

                        SDKLog.info("添加需要传送的文件消息，一个文件一个消息！然后进入OP_WRITE状态");
                        // Register OK ends the handshake on the connecting side and is passed to
                        // listener.cancelUserTask with the session ID and the sender.
                        listener.cancelUserTask(sinf.sessionId, message.fromUser);
                        break;
                }
            } catch (NullPointerException e) {
                // A null pointer while handling is logged, and the message is dropped without
                // closing the channel.
                SDKLog.debug(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 处理写部分
     *
     * @return false 表示处理出错，需要关闭通道
     * @throws IOException
     */
    private boolean handleWritable(SelectionKey key) throws IOException {
        // Writes in one of two modes chosen by the task state. In state 258 it sends the next
        // slice of the file, at most 64 KiB per call, and refills a window of up to 1 MiB as each
        // one is used up. Otherwise it takes one queued message, frames it and writes it, retrying
        // with short sleeps on the selector thread. The interest set for the next pass is chosen
        // at the end. Returns true in all handled cases.
        if (key == null) {
            return true;
        }

        try {
            NioMessage nextMessage = null;
            // 建立总的数据包
            long sendLength = 0;
            TransferTask task = (TransferTask) key.attachment();

            SocketChannel sc = (SocketChannel) key.channel();

            // A channel not yet connected is skipped with its interest set unchanged, so it is
            // offered again on a later select.
            if (!sc.isConnected()) {
                SDKLog.debug("连接还没有准备好,直接返回");
                return true;
            }

            // 发送文件状态时，读取文件到OutgoingBufferObj
            if (task.transferState == 258) {
                if (!task.paused) {
                    // When the current window is used up, the next one starts at bytesSent and
                    // covers min(1048576, file length - bytesSent). Example: a 2500000-byte file
                    // with 2097152 sent gets the last 402848 bytes. With TransferSettings'
                    // hasError set, the bytes are read into a heap array instead of being mapped.
                    if (task.fileReadBuffer.remaining() <= 0) {
                        long totalBytes = 0;
                        if (task.file.length() - task.bytesSent > 1048576L) {
                            totalBytes = 1048576L;
                        } else {
                            totalBytes = task.file.length() - task.bytesSent;
                        }

                        if (TransferSettings.getInstance().hasError) {
                            byte[] data = new byte[(int) totalBytes];
                            task.randomAccessFile.seek(task.bytesSent);
                            task.randomAccessFile.readFully(data);
                            task.fileReadBuffer = ByteBuffer.wrap(data);
                            SDKLog.info("后台传输，不使用map=" + TransferSettings.getInstance().hasError);
                        } else {
                            task.fileReadBuffer = task.fileChannel.map(
                                    FileChannel.MapMode.READ_ONLY, task.bytesSent, totalBytes);
                        }
                    }

                    // Up to 65536 bytes are copied from the window into task.buffer at offset 0
                    // and sent through a buffer wrapping that range; fPos follows the window
                    // position as bytes leave the socket.
                    int fItem = 0;
                    long fPos = task.fileReadBuffer.position();

                    int writeSize = 1024 * 64;
                    int bufferCap = writeSize;
                    if (bufferCap > task.fileReadBuffer.remaining()) {
                        bufferCap = task.fileReadBuffer.remaining();
                    }
                    // 读出buffer
                    task.fileReadBuffer.get(task.buffer, fItem, bufferCap);

                    // 截取数据
                    task.sendMessageBuffer.clear();
                    task.sendMessageBuffer = ByteBuffer.wrap(task.buffer, fItem, bufferCap);
                    // 最大发送次数
                    int maxWriteTimes = 3;
                    // 开始发送数据，直到远端写缓存已经接收满
                    while (task.sendMessageBuffer.remaining() > 0) {
                        // Writes until the slice is gone. Three zero-byte writes are tolerated,
                        // and the fourth stops the loop; the window's position is then set back to
                        // fPos so the unsent part is read again on the next call. Example: a
                        // 65536-byte slice from position 0 with only 40000 bytes accepted resets
                        // the position to 40000.
                        sendLength = sc.write(task.sendMessageBuffer);
                        if (sendLength > 0) {
                            // 发送成功
                            task.lastActiveTime = System.currentTimeMillis();
                            fPos += sendLength;

                            task.bytesSent += sendLength;
                        } else if (sendLength == 0 && maxWriteTimes <= 0) {
                            // 如果当前无法发送，则记录当前位置，下次从该位置继续
                            SDKLog.info("发送缓冲满，记录当前位置，下次再发送，当前位置: " + fPos);
                            task.fileReadBuffer.position((int) fPos);
                            break;
                        } else {
                            maxWriteTimes--;
                        }
                    }

                    // 判断为文件发送结束
                    if (task.bytesSent == task.file.length()) {
                        // The send is finished when bytesSent equals the file length. State
                        // returns to 256, the window and buffers are dropped, the file is closed,
                        // and the listener gets 100 percent progress with the channel's size, then
                        // stopFileTransfer.
                        SDKLog.info("file send OK,  total count: " + task.bytesSent);
                        SDKLog.info("文件发送完毕，退出大文件发送模式！");
                        task.transferState = 256;

                        long length = task.fileChannel.size();

                        task.fileReadBuffer = null;
                        task.clearBuffers();
                        task.fileChannel.close();
                        task.randomAccessFile.close();

                        // 将当前消息抛给注册帐户界面
                        if (listener != null) {
                            listener.notifyProgress(task.sessionId, task.user, task.fileInfo,
                                    100, 0, length);
                            listener.stopFileTransfer(task.sessionId, task.user, task.fileInfo);
                        }
                    } else {
                        long currentTime = System.currentTimeMillis();
                        // Progress during a send is reported at most once per second in the same
                        // way as receiving, with percent = bytesSent * 100 / file channel size.
                        if (task.lastSendTick == 0) {
                            task.lastSendTick = System.currentTimeMillis();
                        } else if (currentTime - task.lastSendTick > 1000) {
                            long sentBytes = task.bytesSent - task.sentAtLastTick;
                            task.sentAtLastTick = task.bytesSent;

                            float bpms = (Math
                                    .round((sentBytes / ((currentTime - task.lastSendTick)
                                            * (double) 1000)) * 10) / (float) 10);

                            // 重启计时器
                            task.lastSendTick = System.currentTimeMillis();
                            if (listener != null) {
                                listener.notifyProgress(task.sessionId, task.user,
                                        task.fileInfo, (int) (task.bytesSent
                                                / (double) task.fileChannel.size() * 100), bpms,
                                        task.bytesSent);
                            }
                        }
                    }
                } else {
                    // 文件发送被取消
                    SDKLog.debug("file send canceld!");

                    // 退出大文件发送模式
                    task.transferState = 256;

                    // A paused send leaves send mode on the next writable pass: the window is
                    // dropped, the file closed and onFileRejected reported, while the channel
                    // stays open for further messages.
                    task.fileReadBuffer = null;
                    task.fileChannel.close();
                    task.randomAccessFile.close();

                    // 将当前消息抛给注册帐户界面
                    if (listener != null) {
                        listener.onFileRejected(task.sessionId, task.user, task.fileInfo);
                    }
                }
            } else {
                // Message mode: exactly one queued message is taken per writable pass, in FIFO
                // order.
                if (hasPendingMessage(key)) {
                    // 第一个消息先取出处理
                    nextMessage = pollMessage(key);
                    // 序列化
                    int messageDataLength = 0;
                    byte[] data = SerializeUtil.serialize(nextMessage);
                    // Only the types listed here and command type 304 are written to the socket.
                    // Type 384 just switches the task to state 258 without writing anything, and
                    // any other type is dropped after being polled.
                    switch (nextMessage.messageType) {
                        case 336: // TYPE_MESSAGE_TEXT
                        case 288: // TYPE_REGISTER_INFO
                        case 256: // TYPE_MESSAGE_OPTYPE
                        case 4129: // TYPE_REGISTER_OK
                            if (nextMessage.messageType == 256) {
                                // 对方告诉我们的连接类型
                                SDKLog.info("发送通道类型消息 － TYPE_MESSAGE_OPTYPE");
                            } else if (nextMessage.messageType == 288) {
                                // 发送注册消息
                                SDKLog.info("发送注册消息 － TYPE_REGISTER_INFO");
                            } else if (nextMessage.messageType == 4129) {
                                // 发送注册消息
                                SDKLog.info("发送注册消息 － TYPE_REGISTER_OK");
                            }
                            // 从头开始放
                            task.sendMessageBuffer.clear();
                            // 这里放入的是整个消息的长度
                            messageDataLength = data.length;
                            // Frame layout: the 4-byte length goes first, then the payload, and
                            // flip() limits the buffer to exactly 4 + data.length bytes. put()
                            // throws BufferOverflowException when the frame does not fit
                            // sendMessageBuffer's capacity.
                            task.sendMessageBuffer.putInt(messageDataLength);
                            // 这里放入的是消息内容
                            task.sendMessageBuffer.put(data);
                            // 置为读模式
                            task.sendMessageBuffer.flip();
                            // 导流出去
                            int timeSleep = 50;
                            // A full socket buffer is retried by sleeping 50 ms on the selector
                            // thread, during which no other key is serviced. With attemptCount
                            // starting at 10000 and the >= 0 check, up to 10001 sleeps (about 500
                            // s) happen before the message is given up.
                            int attemptCount = 10000;
                            while (task.sendMessageBuffer.remaining() > 0) {
                                // 发送消息
                                int writeSize = sc.write(task.sendMessageBuffer);
                                if (writeSize > 0) {
                                    // 记录最后活动时间
                                    task.lastActiveTime = System.currentTimeMillis();
                                } else if (writeSize == 0) {
                                    if (attemptCount >= 0) {
                                        SDKLog.info("尝试继续发送消息");
                                        attemptCount--;
                                        try {
                                            Thread.sleep(timeSleep);
                                        } catch (InterruptedException e) {
                                            SDKLog.debug(Log.getStackTraceString(e));
                                        }
                                    } else {
                                        // 发送失败
                                        task.clearBuffers();

                                        // 消息发送失败，将消息重新压入队列
                                        listener.sendMessage(nextMessage);
                                        SDKLog.info("消息发送失败");
                                        break;
                                    }
                                }
                            }

                            // When the retries run out, the message goes to listener.sendMessage
                            // and the channel stays open; the buffers are cleared in both
                            // outcomes.
                            if (task.sendMessageBuffer.remaining() == 0) {
                                task.clearBuffers();
                            }

                            if (nextMessage.messageType == 336) {
                                SDKLog.info("发送文本消息 － TYPE_MESSAGE_TEXT");
                            }
                            break;
                        case 304: // TYPE_MESSAGE_COMMAND
                            // 从头开始放
                            task.sendMessageBuffer.clear();
                            // 这里放入的是整个消息的长度
                            messageDataLength = data.length;
                            // Commands use the same framing and retry rule as the messages above;
                            // afterwards the command code decides any follow-up.
                            task.sendMessageBuffer.putInt(messageDataLength);
                            // 这里放入的是消息内容
                            task.sendMessageBuffer.put(data);
                            // 置为读模式
                            task.sendMessageBuffer.flip();
                            // 尝试发送时间
                            timeSleep = 50;
                            attemptCount = 10000;
                            while (task.sendMessageBuffer.remaining() > 0) {
                                // 发送消息
                                int writeSize = sc.write(task.sendMessageBuffer);
                                if (writeSize > 0) {
                                    // 记录最后活动时间
                                    task.lastActiveTime = System.currentTimeMillis();
                                } else if (writeSize == 0) {
                                    if (attemptCount >= 0) {
                                        SDKLog.info("尝试继续发送消息");
                                        attemptCount--;
                                        try {
                                            Thread.sleep(timeSleep);
                                        } catch (InterruptedException e) {
                                            SDKLog.debug(Log.getStackTraceString(e));
                                        }
                                    } else {
                                        // 发送失败
                                        task.clearBuffers();

                                        // 消息发送失败，将消息重新压入队列
                                        listener.sendMessage(nextMessage);
                                        SDKLog.info("消息发送失败");
                                        break;
                                    }
                                }
                            }

                            if (task.sendMessageBuffer.remaining() == 0) {
                                task.clearBuffers();
                            }

                            switch (((NioCommandMessage) nextMessage).commandType) {
                                case 4112: // NIO_COMMAND_ALIVE
                                    SDKLog.debug("FileChannel － 发送心跳消息 － NIO_COMMAND_ALIVE");
                                    break;
                                case 4113: // NIO_COMMAND_ALIVE_OK
                                    SDKLog.debug("FileChannel － 发送心跳回应消息 － NIO_COMMAND_ALIVE_OK");
                                    break;
                                // After the quit acknowledgement 4176 is written, this side closes
                                // the channel and calls listener.onTaskStarted with the session
                                // and user read beforehand.
                                case 4176: // NIO_COMMAND_QUIT_NORMAL_OK
                                    NioUserInfo userInfo = null;
                                    long sessionId = 0;

                                    userInfo = task.user;
                                    sessionId = task.sessionId;

                                    // 将当前有效的通道关闭，可以退出了
                                    closeChannelSafely(key);
                                    if (listener != null) {
                                        listener.onTaskStarted(sessionId, userInfo);
                                    }

                                    SDKLog.info("回送退出信息 － NIO_COMMAND_QUIT_NORMAL_OK");
                                    break;
                                default:
                                    SDKLog.info("发送Command请求信息 － TYPE_MESSAGE_COMMAND");
                                    break;
                            }
                            break;
                        case 384: // TYPE_MESSAGE_FILE_SEND
                            SDKLog.info("TYPE_MESSAGE_FILE_SEND -- 持续发送文件："
                                    + ((NioFileSendMessage) nextMessage).fileName);

                            // 置状态为发送文件状态，发送文件
                            task.transferState = 258;
                            break;
                        default:
                            break;
                    }

                }
            }
            // write处理结束，准备下次状态
            if (null != key && key.isValid()) {
                // Next interest: while a file is streaming, both read and write are kept.
                // Otherwise, queued messages make the key write-only, so replies go out before
                // more input is read, and an empty queue returns it to read-only.
                if (task.transferState == 258) {
                    // 针对大文件传输
                    key.interestOps(SelectionKey.OP_READ + SelectionKey.OP_WRITE);
                } else {
                    // 如果当前还有待处理的消息，只关注OP_WRITE
                    if (hasPendingMessage(key)) {
                        key.interestOps(SelectionKey.OP_WRITE);
                    } else {
                        key.interestOps(SelectionKey.OP_READ);
                    }
                }
            }
        } catch (NullPointerException e) {
            SDKLog.debug("writableProcess NullPointerException" + e.getMessage());
            // Same rule as in handleConnectable: true when the key is already gone or cancelled,
            // false for a valid key so run() closes it.
            return null == key || !key.isValid();
        } catch (CancelledKeyException e) {
            SDKLog.debug(Log.getStackTraceString(e));
        }
        return true;
    }

    /**
     * Starts a graceful close of the receive channel for userID by queuing quit command 4160; the
     * peer's 4176 reply later closes it in handleMessage. An unknown userID gives a null key,
     * which sendQuitRequest ignores.
     */
    public void closeReceiveChannel(long userID) throws IOException {
        synchronized ("CHANNEL_LIST") {
            SelectionKey selectionKey = receiveKeys.get(userID);
            sendQuitRequest(selectionKey);
        }
    }

    /**
     * Closes at once, without the quit exchange, every receive channel and then every send channel
     * whose task user has the same uni_id as the given user.
     */
    public void closeChannelsForUser(NioUserInfo selectedUserInfo) {
        closeReceiveChannelsOf(selectedUserInfo);
        closeSendChannelsOf(selectedUserInfo);
    }

    /**
     * The map's values are copied to a list first because closeChannelSafely removes entries from
     * receiveKeys, which would break iteration over the live values view with a
     * ConcurrentModificationException.
     */
    public void closeReceiveChannelsOf(NioUserInfo userInfo) {
        synchronized ("CHANNEL_LIST") {
            // 检查所有接收连接，如果有当前用户的连接就关闭它
            Collection<SelectionKey> allKeys = receiveKeys.values();
            Iterator<SelectionKey> iterator1 = allKeys.iterator();
            List<SelectionKey> keyList = new ArrayList<SelectionKey>();
            while (iterator1.hasNext()) {
                keyList.add(iterator1.next());
            }
            for (int i = 0; i < keyList.size(); ++i) {
                SelectionKey k = (SelectionKey) keyList.get(i);
                // 判断当前key是否有值及是否有效
                if (k != null && k.isValid()) {
                    if (((TransferTask) k.attachment()).user.uni_id == userInfo.uni_id) {
                        closeChannelSafely(k);
                        SDKLog.debug("强行关闭当前发送文件通道 － userID：" + userInfo.uni_id);
                    }
                }
            }
        }
    }

    /**
     * Values are copied before closing for the same reason as in closeReceiveChannelsOf, since
     * closeChannelSafely also removes from sendKeys.
     */
    public void closeSendChannelsOf(NioUserInfo selectedUserInfo) {
        synchronized ("CHANNEL_LIST") {
            // 检查所有发送连接，如果有当前用户的连接就关闭它
            Collection<SelectionKey> allKeys = sendKeys.values();
            Iterator<SelectionKey> iterator1 = allKeys.iterator();
            List<SelectionKey> keyList = new ArrayList<SelectionKey>();
            while (iterator1.hasNext()) {
                keyList.add(iterator1.next());
            }
            for (int i = 0; i < keyList.size(); ++i) {
                SelectionKey k = (SelectionKey) keyList.get(i);
                // 判断当前key是否有值及是否有效
                if (k != null && k.isValid()) {
                    if (((TransferTask) k.attachment()).user.uni_id == selectedUserInfo.uni_id) {
                        closeChannelSafely(k);
                        SDKLog.debug("强行关闭当前接收文件通道 － userID：" + selectedUserInfo.uni_id);
                    }
                }
            }
        }
    }

    /**
     * 安全的关闭指定的SocketChannel
     */
    private boolean closeChannelSafely(SelectionKey key) {
        // Tears down one connection. It removes the session from both maps, drops the task's
        // buffers and file info, flushes and closes the socket if it is connected, then closes the
        // channel and cancels the key. A null or invalid key is skipped and true returned; an
        // IOException or null pointer along the way falls back to closeChannelForcibly and returns
        // false.
        synchronized ("CHANNEL_LIST") {
            try {
                if (key != null && key.isValid()) {
                    SDKLog.debug("closeChannelSafely - 安全关闭SocketChannel.");
                    TransferTask sif = (TransferTask) key.attachment();

                    // 移除SocketChannel及保存的数据
                    receiveKeys.remove(sif.sessionId);
                    sendKeys.remove(sif.sessionId);

                    // 关闭后，将其中正在传送中的消息全部清空
                    sif.sendMessageBuffer = null;
                    sif.receiveMessageBuffer = null;
                    sif.extraBuffer = null;
                    sif.fileInfo = null;
                    sif.buffer = null;
                    sif.fileInfoList = null;

                    SocketChannel socketChannel = null;
                    socketChannel = (SocketChannel) key.channel();
                    if (socketChannel.socket().isConnected()) {
                        // 在关闭之前先手动将所有流中的数据写到接收端，之后关闭
                        socketChannel.socket().getOutputStream().flush();
                        socketChannel.socket().close();
                    }

                    socketChannel.close();
                    key.cancel();
                }
            } catch (IOException e) {
                // 强制关闭SocketChannel
                closeChannelForcibly(key);
                SDKLog.debug(Log.getStackTraceString(e));
                return false;
            } catch (NullPointerException e) {
                // 强制关闭SocketChannel
                closeChannelForcibly(key);
                SDKLog.debug(Log.getStackTraceString(e));
                return false;
            }
        }
        return true;
    }

    /**
     * Fallback close: it closes the socket and the channel and logs any Throwable. It does not
     * touch the maps, and closing the channel cancels its keys.
     */
    private void closeChannelForcibly(SelectionKey key) {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        if (socketChannel != null) {
            try {
                socketChannel.socket().close();
                socketChannel.close();
            } catch (Throwable e) {
                SDKLog.debug(Log.getStackTraceString(e));
            }
        }
    }

    // 向对面发送退出消息
    private void sendQuitRequest(SelectionKey key) throws ClosedChannelException {
        // Queues quit command 4160 on a valid key; the peer answers with 4176, and receiving that
        // closes the channel. Null or invalid keys are ignored.
        if (key == null || !key.isValid()) {
            return;
        }

        enqueueMessage(key, NioMessageUtil.createCommandMessage(userInfo, null, 4160));
        SDKLog.info("文件队列为空，关闭发送请求，断开当前连接");
        SDKLog.info("发送消息 －－－ NIO_COMMAND_QUIT_NORMAL");
    }

    /**
     * 判断指定通道是否还有待发送的消息
     *
     * @param key 需要检索的key
     * @return true 有待发送的消息，false 没有。
     */
    public boolean hasPendingMessage(SelectionKey key) {
        // Uses the MESSAGE_LIST literal lock shared with pollMessage and enqueueMessage, separate
        // from CHANNEL_LIST. A key with no queue yet counts as having nothing pending.
        synchronized ("MESSAGE_LIST") {
            if (messageQueues.get(key) != null && messageQueues.get(key).size() > 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * 从指定信道SocketChannel中获取下一条消息
     *
     * @param key 指定的key
     * @return 返回下一条消息
     */
    public NioMessage pollMessage(SelectionKey key) {
        synchronized ("MESSAGE_LIST") {
            if (messageQueues.get(key) != null && messageQueues.get(key).size() > 0) {
                // Takes the head of the queue, so messages go out in the order they were enqueued;
                // an empty or missing queue gives null. Emptied queues stay in the map.
                return messageQueues.get(key).poll();
            } else {
                return null;
            }
        }
    }

    /**
     * 向信道SocketChannel中加入消息
     *
     * @param key     指定的key
     * @param message 需要加入的消息
     */
    public void enqueueMessage(SelectionKey key, NioMessage message) throws ClosedChannelException {
        // Appends the message to the key's queue, creating the queue on first use. It then wakes
        // the selector and sets interest to read plus write, so run() soon calls handleWritable.
        // For a cancelled key, the exception is logged and the message stays in its queue.
        synchronized ("MESSAGE_LIST") {
            LinkedList<NioMessage> messageQueue = null;
            messageQueue = messageQueues.get(key);
            if (messageQueue == null) {
                // 如果当前channel还没有待处理消息队列，则新建一个
                messageQueue = new LinkedList<NioMessage>();
                messageQueue.offer(message);
                messageQueues.put(key, messageQueue);
            } else {
                // 如果当前channel有待处理消息，则在队列末尾加入新消息
                messageQueue.offer(message);
            }
            boolean selectorStatus = selectorEnabled;
            selectorEnabled = false;
            // 将可能阻塞的select唤醒
            try {
                selector.wakeup();
                // OP_WRITE + OP_READ equals their bitwise OR, because the two constants are
                // distinct single bits.
                key.interestOps(SelectionKey.OP_WRITE + SelectionKey.OP_READ);
                selectorEnabled = selectorStatus;
            } catch (CancelledKeyException e) {
                SDKLog.debug(Log.getStackTraceString(e));
                return;
            }
        }
    }

    /**
     * Prepares a file for streaming on the channel in sendKeys for userID and returns the file ID,
     * or -1 with an error code in fileInfo. The codes are 528 for no channel or an invalid or
     * cancelled key (also dropped from sendKeys), 512 for a size mismatch, 800 when the file
     * cannot be opened and 801 when the first window cannot be read or mapped. On success the
     * first window is ready, state is 258, pause is cleared, retryFileTransfer is called and the
     * key is set to OP_WRITE.
     */
    public long sendFile(long userID, NioUserInfo receiver, NioFileInfo fileInfo) {
        synchronized ("CHANNEL_LIST") {
            SelectionKey key = sendKeys.get(userID);
            if (key == null) {
                // 通道尚未打开，无法发送文件
                fileInfo.errorCode = 528;
                return -1;
            } else {
                if (key != null && key.isValid()) {
                    try {
                        TransferTask task = (TransferTask) key.attachment();

                        task.sendMessageBuffer.clear();
                        task.fileInfo = fileInfo;
                        task.file = new File(fileInfo.sendFileFullPath);

                        // A file whose length on disk differs from the announced size is not sent;
                        // e.g. fileSize 1000 with 1200 bytes on disk returns -1 with code 512.
                        if (task.file.length() != fileInfo.fileSize) {
                            // 文件大小不一致，取消发送
                            fileInfo.errorCode = 512;
                            SDKLog.debug("selectionKeyInfo.sendFile.length() 与 fileinfo.fileSize不等，取消该文件的发送！！");
                            return -1;
                        }

                        try {
                            task.randomAccessFile = new RandomAccessFile(task.file, "r");
                        } catch (Exception e) {
                            fileInfo.errorCode = 800;
                            SDKLog.debug(Log.getStackTraceString(e));
                            return -1;
                        }
                        task.fileChannel = task.randomAccessFile.getChannel();
                        task.bytesSent = 0;

                        // 单次文件发送大小不能超过1M的限制
                        long size = 0;
                        if (task.file.length() <= 1048576L) {
                            size = task.file.length();
                        } else {
                            size = 1048576L;
                        }
                        try {
                            if (TransferSettings.getInstance().hasError) {
                                byte[] data = new byte[(int) size];
                                task.randomAccessFile.seek(task.bytesSent);
                                task.randomAccessFile.readFully(data);
                                task.fileReadBuffer = ByteBuffer.wrap(data);
                                SDKLog.info("后台传输，不使用 map =" + TransferSettings.getInstance().hasError);
                            } else {
                                task.fileReadBuffer = task.fileChannel.map(
                                        FileChannel.MapMode.READ_ONLY, task.bytesSent, size);
                            }
                        } catch (IOException e) {
                            fileInfo.errorCode = 801;
                            SDKLog.debug(Log.getStackTraceString(e));
                            return -1;
                        }
                        task.sentAtLastTick = 0;

                        SDKLog.info("开始正式发送文件数据 - , 文件长度：" + task.file.length() + " - 文件名："
                                + fileInfo.sendFileFullPath);
                        task.transferState = 258;
                        task.paused = false;

                        // 通知开始传输
                        if (listener != null) {
                            listener.retryFileTransfer(userID, receiver, fileInfo);
                        }

                        // 标识写入该通道
                        boolean selectorStatus = selectorEnabled;
                        selectorEnabled = false;

                        // Interest is set to write only, so the selector thread starts streaming
                        // on its next pass; handleWritable adds OP_READ back after the first
                        // chunk.
                        key.interestOps(SelectionKey.OP_WRITE);
                        selector.wakeup();

                        selectorEnabled = selectorStatus;
                    } catch (CancelledKeyException e) {
                        fileInfo.errorCode = 528;
                        // The cancelled key is removed from sendKeys, so later sendFile calls for
                        // this userID fail at once with 528.
                        sendKeys.remove(userID);
                        SDKLog.debug(Log.getStackTraceString(e));
                        return -1;
                    } catch (IllegalArgumentException e) {
                        fileInfo.errorCode = 528;
                        sendKeys.remove(userID);
                        SDKLog.debug(Log.getStackTraceString(e));
                        return -1;
                    }
                } else {
                    // 通道不可用，无法发送文件
                    fileInfo.errorCode = 528;
                    sendKeys.remove(userID);
                    return -1;
                }
            }
            return fileInfo.fileID;
        }
    }

    /**
     * 接收对方发送的文件
     */
    public long receiveFile(long userID, NioUserInfo sender, NioFileInfo receiveFileInfo) {
        // Prepares the receive channel for userID to take the announced file: it picks and creates
        // the temp file, maps its first window of min(fileSize, 1048576) bytes, sets state 259 and
        // switches the key to OP_READ. Returns the file ID, or -1 with an error code: 512 for a
        // non-positive size, 528 for no usable channel, 784 when StorageManager2 has no root path
        // and 816 when the temp file cannot be created or mapped.
        synchronized ("CHANNEL_LIST") {

            if (receiveFileInfo.fileSize <= 0) {
                receiveFileInfo.errorCode = 512;
                return -1;
            }
            // 通过userID取得对面的链接
            SelectionKey key = receiveKeys.get(userID);

            if (key == null) {
                // 通道尚未打开，无法接收文件
                receiveFileInfo.errorCode = 528;
                return -1;
            } else {
                if (key != null && key.isValid()) {
                    try {
                        TransferTask task = (TransferTask) key.attachment();

                        task.receiveMessageBuffer.clear();
                        task.fileInfo = receiveFileInfo;
                        task.totalSize = receiveFileInfo.fileSize;

                        if (StorageManager2.getRootPath() == null) {
                            receiveFileInfo.errorCode = 784;
                            return -1;
                        }
                        // 创建接收文件对象
                        String receiverPath = null;
                        // The temp path always ends in "_". With a receive path and the SD-card
                        // root flag, it is the root plus the receive path. With a receive path and
                        // a send path under the fixed backup data prefix, ending in .tar and free
                        // of "/../", it is the send path, which also becomes the receive path. Any
                        // other receive path is used as is. Without one, it is filePath plus the
                        // sender's file name, e.g. /a/ and b.txt give /a/b.txt_.
                        if (receiveFileInfo.receiveFileFullPath != null) {
                            if (receiveFileInfo.isNeedReceiveSDCardRoot) {
                                receiverPath =
                                        StorageManager2.getRootPath()
                                                + receiveFileInfo.receiveFileFullPath
                                                + "_";
                            } else {
                                if (!TextUtils.isEmpty(receiveFileInfo.sendFileFullPath)
                                        && receiveFileInfo.sendFileFullPath.startsWith(
                                        "/data/data/com.qihoo360.transfer/qikubackup/data")
                                        && receiveFileInfo.sendFileFullPath.endsWith(".tar")
                                        && !receiveFileInfo.sendFileFullPath.contains("/../")) {
                                    receiverPath =
                                            receiveFileInfo.sendFileFullPath
                                                    + "_";
                                    receiveFileInfo.receiveFileFullPath =
                                            receiveFileInfo.sendFileFullPath;
                                } else {
                                    receiverPath = receiveFileInfo.receiveFileFullPath
                                            + "_";
                                }
                            }
                        } else {
                            receiverPath = task.filePath
                                    + receiveFileInfo.sendFileName
                                    + "_";
                        }

                        task.tempFile = new File(receiverPath);

                        // 避免接收端通道尚未建立目录造成创建失败
                        File parentFile = new File(task.tempFile.getParent());
                        // Missing parent directories are created before the file; if the file
                        // still cannot be opened, the FileNotFoundException below reports error
                        // code 816.
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }

                        try {
                            // 如果文件不存在则创建新的文件
                            if (!task.tempFile.exists()) {
                                task.tempFile.createNewFile();
                            }

                            task.tempRandomAccessFile = new RandomAccessFile(task.tempFile, "rw");
                            task.tempFileChannel = task.tempRandomAccessFile.getChannel();
                            // Writing always restarts at offset 0 with receivedBytes 0, so a temp
                            // file left from an earlier attempt is overwritten from the start
                            // rather than resumed.
                            task.tempFileChannel.position(0);

                            // 新文件默认从头开始
                            task.receivedBytes = 0;

                            // 单次映射大小不能超过1M的限制
                            long size = 0;
                            if (task.totalSize > 1048576L) {
                                size = 1048576L;
                            } else {
                                size = task.totalSize;
                            }
                            task.fileWriteBuffer = task.tempFileChannel.map(
                                    FileChannel.MapMode.READ_WRITE, task.receivedBytes, size);

                            // 计时器初始化
                            task.lastReceiveTick = 0;
                            task.receivedAtLastTick = 0;
                            // receiveFileFullPath and receiveFileName now carry the temp name with
                            // "_", which handleReadable strips when the file completes.
                            receiveFileInfo.receiveFileFullPath = receiverPath;
                            receiveFileInfo.receiveFileName = task.tempFile.getName();
                        } catch (FileNotFoundException e) {
                            receiveFileInfo.errorCode = 816;
                            SDKLog.debug(Log.getStackTraceString(e));
                            return -1;
                        } catch (IOException e) {
                            receiveFileInfo.errorCode = 816;
                            SDKLog.debug(Log.getStackTraceString(e));
                            return -1;
                        }

                        // 置状态为接收文件状态
                        task.transferState = 259;

                        // 将当前标志改为false
                        task.paused = false;

                        // 通知开始传输
                        if (listener != null) {
                            listener.startFileTransfer(userID, sender, task.fileInfo);
                        }

                        boolean selectorStatus = selectorEnabled;
                        // OP_READ alone matches what handleReadable keeps while in state 259; the
                        // wakeup lets a blocked select pick up the new interest.
                        selectorEnabled = false;

                        // 标识OP_READ
                        key.interestOps(SelectionKey.OP_READ);
                        selector.wakeup();

                        selectorEnabled = selectorStatus;
                    } catch (CancelledKeyException e) {
                        receiveFileInfo.errorCode = 528;
                        SDKLog.debug(Log.getStackTraceString(e));
                        receiveKeys.remove(userID);
                        return -1;
                    }
                } else {
                    // 通道不可用，无法接收文件
                    receiveFileInfo.errorCode = 528;
                    receiveKeys.remove(userID);
                    return -1;
                }
            }
            return receiveFileInfo.fileID;
        }
    }

    /**
     * 取消指定用户对应的文件发送
     *
     * @param userID  用户ID
     * @param dataID  数据ID，如果数据ID==0，则取消该用户上的所有传输，否则只取消指定ID
     * @return true 成功；false 失败
     */
    public boolean cancelSendFile(long userID, long dataID) {
        // Pauses the send to userID when its current file ID equals dataID or dataID is 0; the
        // selector thread then ends the send on its next writable pass. Returns false for an
        // unknown or invalid key or a different file ID.
        synchronized ("CHANNEL_LIST") {
            boolean cancelResult = false;
            // selectorEnabled is cleared while the flag is changed and restored afterwards; no
            // wakeup is issued here.
            boolean selectorStatus = selectorEnabled;
            selectorEnabled = false;

            SelectionKey key = sendKeys.get(userID);
            if (key != null && key.isValid()) {
                TransferTask task = (TransferTask) key.attachment();
                if (task.fileInfo.fileID == dataID || dataID == 0) {
                    // 标记取消发送
                    task.paused = true;
                    cancelResult = true;
                    SDKLog.debug(" -- cancelSendOneFile -- 停止当前正在发送的文件. sessionID: " + userID
                            + " - fileID" + dataID);
                } else {
                    SDKLog.debug(" -- cancelSendOneFile -- can not find same id in selectionkey. userID: "
                            + userID + " - fileID" + dataID);
                    cancelResult = false;
                }
            } else {
                cancelResult = false;
            }

            selectorEnabled = selectorStatus;
            return cancelResult;
        }
    }

    /**
     * 根据文件ID取消指定的文件发送
     *
     * @param fileID 数据ID，如果数据ID==0，则取消所有发送，否则只取消指定ID
     * @return 找到的会话ID，未找到为0；fileID为0时，有取消的发送返回1，否则返回0
     */
    public long cancelSendFileById(long fileID) {
        // Searches the send channels for the first task whose current file ID matches, pauses it
        // and returns its session ID, or 0 when none matches. fileID 0 instead delegates to
        // cancelAllSendFiles and maps its result to 1 or 0.
        synchronized ("CHANNEL_LIST") {
            if (fileID != 0) {
                boolean selectorStatus = selectorEnabled;
                selectorEnabled = false;

                long foundUserID = 0;

                Iterator<SelectionKey> iterator = sendKeys.values().iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = iterator.next();

                    if (key == null || !key.isValid()) {
                        continue;
                    }

                    TransferTask task = (TransferTask) key.attachment();
                    if (task.fileInfo.fileID == fileID) {
                        // 标记取消发送
                        task.paused = true;
                        foundUserID = task.sessionId;
                        SDKLog.debug(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - fileID"
                                + fileID);
                        break;
                    }

                }
                selectorEnabled = selectorStatus;
                return foundUserID;
            } else {
                // 结束所有文件的发送
                if (cancelAllSendFiles()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * 取消所有发送
     */
    public boolean cancelAllSendFiles() {
        // Pauses every valid send channel and returns true when at least one was found. Channels
        // not currently sending also get the flag, which sendFile clears when it starts the next
        // file.
        synchronized ("CHANNEL_LIST") {
            boolean result = false;
            boolean selectorStatus = selectorEnabled;
            selectorEnabled = false;

            Collection<SelectionKey> allKeys = sendKeys.values();
            Iterator<SelectionKey> iterator1 = allKeys.iterator();

            while (iterator1.hasNext()) {
                SelectionKey key = iterator1.next();
                if (key != null && key.isValid()) {
                    ((TransferTask) key.attachment()).paused = true;
                    result = true;
                }
            }
            selectorEnabled = selectorStatus;
            return result;
        }
    }

    /**
     * 取消指定用户对应的文件接收
     *
     * @param userID   用户ID
     * @param datatID  数据ID
     * @return true 成功；false 失败
     */
    public boolean cancelReceiveFile(long userID, long datatID) {
        // Cancels the file coming from userID when the file ID matches or datatID is 0. On the
        // calling thread it pauses the task and drains the socket in 64 KiB reads until one
        // returns 0 or less, so leftover file bytes are not later parsed as messages. The task
        // then returns to state 256, the temp file is closed and deleted, and notifyFileSent is
        // sent with 17.
        synchronized ("CHANNEL_LIST") {
            boolean cancelResult = false;
            boolean selectorStatus = selectorEnabled;
            selectorEnabled = false;

            SelectionKey key = receiveKeys.get(userID);

            if (key != null && key.isValid()) {
                TransferTask task = (TransferTask) key.attachment();
                if (task.fileInfo.fileID == datatID || datatID == 0) {
                    // 标记取消接收
                    task.paused = true;
                    cancelResult = true;

                    // 将缓存中的内容读出并丢弃
                    SocketChannel sc = (SocketChannel) key.channel();
                    // 每次读入的长度
                    int readCount = 0;
                    // 最大读取数据包
                    int maxBufSize = 65536;
                    // 是否继续读取
                    boolean isFull = true;
                    // 建立传输缓冲区
                    ByteBuffer sipBuffer = ByteBuffer.allocate(maxBufSize);
                    while (isFull) {
                        try {
                            // 暂停100毫秒
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            SDKLog.debug(Log.getStackTraceString(e));
                        }
                        // 标志位恢复false
                        isFull = false;
                        // 将缓存buffer清空
                        sipBuffer.clear();
                        readCount = 0;
                        // A read error counts as 0 bytes and ends the drain. Every read is
                        // preceded by a 100 ms sleep, so three data reads followed by an empty one
                        // take at least 400 ms.
                        try {
                            // 读出来之后先丢弃掉
                            readCount = sc.read(sipBuffer);
                        } catch (IOException e) {
                            SDKLog.debug(Log.getStackTraceString(e));
                        }
                        SDKLog.debug("读取没有用的文件数据，并丢弃，readCount: " + readCount);
                        if (readCount > 0) {
                            // 从内容中读出数据，并丢弃
                            isFull = true;
                            continue;
                        }
                    }
                    sipBuffer.clear();

                    // 文件还未接收完成，恢复空闲状态
                    task.transferState = 256;
                    // 如果是接收文件，则重置temp文件数据
                    task.resetTransfer();

                    // 如果文件未接收完，则删除文件
                    try {
                        task.fileWriteBuffer = null;
                        task.tempFileChannel.close();
                        task.tempRandomAccessFile.close();
                    } catch (IOException e) {
                        SDKLog.debug(Log.getStackTraceString(e));
                    }

                    task.tempFile.delete();

                    // 将当前消息抛给注册帐户界面
                    if (listener != null) {
                        listener.notifyFileSent(userID, task.user, task.fileInfo, 17);
                    }

                    SDKLog.debug(" -- cancelReceiveOneFile -- find same id in selectionkey. userID: "
                            + userID + " - fileID" + datatID);
                } else {
                    SDKLog.debug(" -- cancelReceiveOneFile -- can not find same id in selectionkey. userID: "
                            + userID + " - fileID" + datatID);
                    cancelResult = false;
                }

            } else {
                cancelResult = false;
            }

            selectorEnabled = selectorStatus;
            return cancelResult;
        }
    }

    /**
     * Same drain-and-discard as cancelReceiveFile, applied to the first receive channel whose
     * current file ID equals fileId, or to the first valid channel when fileId is 0. Returns that
     * channel's session ID, or 0 when none matched.
     */
    public long cancelReceiveFileById(long fileId) {
        synchronized ("CHANNEL_LIST") {
            boolean selectorStatus = selectorEnabled;
            selectorEnabled = false;

            long userID = 0;
            Iterator<SelectionKey> iterator = receiveKeys.values().iterator();
            while (iterator.hasNext()) {
                SelectionKey key = iterator.next();

                if (key == null || !key.isValid()) {
                    continue;
                }

                TransferTask task = (TransferTask) key.attachment();
                if (task.fileInfo.fileID == fileId || fileId == 0) {
                    // 标记取消接收
                    task.paused = true;
                    userID = task.sessionId;

                    // 将缓存中的内容读出并丢弃
                    SocketChannel sc = (SocketChannel) key.channel();
                    // 每次读入的长度
                    int readCount = 0;
                    // 最大读取数据包
                    int maxBufSize = 65536;
                    // 是否继续读取
                    boolean isFull = true;
                    // 建立传输缓冲区
                    ByteBuffer sipBuffer = ByteBuffer.allocate(maxBufSize);
                    while (isFull) {
                        try {
                            // 暂停100毫秒
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            SDKLog.debug(Log.getStackTraceString(e));
                        }
                        // 标志位恢复false
                        isFull = false;
                        // 将缓存buffer清空
                        sipBuffer.clear();
                        readCount = 0;
                        try {
                            // 读出来之后先丢弃掉
                            readCount = sc.read(sipBuffer);
                        } catch (IOException e) {
                            SDKLog.debug(Log.getStackTraceString(e));
                        }
                        SDKLog.debug("读取没有用的文件数据，并丢弃，readCount: " + readCount);
                        if (readCount > 0) {
                            // 从内容中读出数据，并丢弃
                            isFull = true;
                            continue;
                        }
                    }
                    sipBuffer.clear();
                    // 文件还未接收完成，恢复空闲状态
                    task.transferState = 256;
                    // 如果是接收文件，则重置temp文件数据
                    task.resetTransfer();

                    // 如果文件未接收完，则删除文件
                    try {
                        task.fileWriteBuffer = null;
                        task.tempFileChannel.close();
                        task.tempRandomAccessFile.close();
                    } catch (IOException e) {
                        SDKLog.debug(Log.getStackTraceString(e));
                    }

                    task.tempFile.delete();

                    // 将当前消息抛给注册帐户界面
                    if (listener != null) {
                        listener.notifyFileSent(task.sessionId, task.user, task.fileInfo, 17);
                    }

                    SDKLog.debug(" -- cancelReceiveOneFile -- find same id in selectionkey. userID: "
                            + task.sessionId + " - fileID" + fileId);

                    break;

                } else {
                    SDKLog.debug(" -- cancelReceiveOneFile -- can not find same id in selectionkey. - fileID： "
                            + fileId);
                }

            }
            selectorEnabled = selectorStatus;
            return userID;
        }
    }

    /**
     * 取消指定用户的所有接收
     */
    public boolean cancelReceiveForUser(NioUserInfo selectedUser) {
        // Only sets the pause flag on receive channels whose user has the given uni_id; unlike
        // cancelReceiveFile, it neither drains the socket nor deletes the temp file.
        synchronized ("CHANNEL_LIST") {
            boolean result = false;
            boolean selectorStatus = selectorEnabled;
            selectorEnabled = false;

            Collection<SelectionKey> allKeys = receiveKeys.values();
            Iterator<SelectionKey> iterator1 = allKeys.iterator();
            while (iterator1.hasNext()) {
                SelectionKey key = iterator1.next();
                // 判断当前key是否有值及是否有效
                if (key != null && key.isValid()) {
                    // 设置当前文件通道中的接收中止标志
                    TransferTask task = (TransferTask) key.attachment();
                    // 同一个用户
                    if (task.user.uni_id == selectedUser.uni_id) {
                        // 中止
                        task.paused = true;
                        result = true;
                    }
                } else {
                    result = false;
                }
            }
            selectorEnabled = selectorStatus;
            return result;
        }
    }

    // ==============================================================================
    // 以下是病毒杀毒代码
    private boolean loadServiceManager() {
        // Looks up the hidden platform class android.os.ServiceManager and its getService(String)
        // by reflection. It returns false if either is missing, which disables the service call
        // made after a file is received.
        try {
            serviceManagerClass = Class.forName("android.os.ServiceManager");
            // get ServiceManager.getService(String)
            getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            getServiceMethod.setAccessible(true);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends one binder transaction to the service registered under serviceName: interface token
     * interfaceDescriptor, then the path and the second string, with transaction code 3 and flags
     * 0, so the call waits for the reply. Returns true only when the reply's first int is 1; a
     * missing service or any exception leaves code at -1 and returns false.
     */
    private boolean queryServiceForFile(String path, String isSdcard) {
        boolean ret = false;
        int code = -1;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // getService is static, so Method.invoke ignores the receiver argument passed here.
            IBinder service = (IBinder) getServiceMethod.invoke(serviceManagerClass, serviceName);
            if (service != null) {
                _data.writeInterfaceToken(interfaceDescriptor);
                _data.writeString(path);
                _data.writeString(isSdcard);
                service.transact(3, _data, _reply, 0);
                code = _reply.readInt();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both parcels are recycled in finally, so they are returned whether or not the
            // transaction succeeded.
            _reply.recycle();
            _data.recycle();
        }

        if (code == 1) {
            ret = true;
        }
        return ret;
    }

}
