/*
 * Runs a peer-to-peer message link over non-blocking sockets. One Selector carries every
 * connection, whether dialled out by connectClient or handed in through acceptChannel, and each
 * key's TransferState holds its buffers, peer and timers. run() is the selector loop: it handles
 * connect, read and write readiness, decodes length-prefixed serialized NioMessage frames, answers
 * or forwards each one, and reports peer and file events to the TransferCallback2 listener.
 * Outgoing messages wait in per-key queues under the "MESSAGE_LIST" lock, while a heartbeat thread
 * started by the constructor probes idle links. stopMessageChannel starts a staged quit handshake
 * that ends with the selector closed and message 17 sent to the given Handler.
 */
package beltaza;

import android.os.Handler;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalThread;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SerializeUtil;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioByteMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioCommandMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioFileCommandMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioFileListMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioFileThumbnailMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioRegisterInfoMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioRegisterOKMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioTextMessage;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.BufferUnderflowException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The constructor starts the heartbeat thread, but keys are only selected and serviced once run()
 * is called, normally on a thread of its own that lives as long as the channel.
 */
public class MessageChannel implements Runnable {
    /**
     * 判断是否是 Wifi 瞬时断开重新连接
     */
    public static boolean hadDisconnected = false;
    /**
     * Counts consecutive heartbeat sends for which the peer IP failed the reachability check. Both
     * this and hadDisconnected are static, so every MessageChannel in the process shares them.
     * writeChannel raises the count, and any message addressed to the local user, or a reachable
     * probe, sets it back to 0.
     */
    public static int disconnectCount = 0;

    /**
     * Shutdown phase read by run(): 0 in normal running, 1 once stopMessageChannel asks to stop, 2
     * while quit answers are awaited, and 3 once the loop is leaving.
     */
    private int closeStage = 0;
    private NioUserInfo localUser;
    private Selector selector;
    /**
     * Set by run() when shutdown finishes; it also ends the heartbeat thread's loop.
     */
    boolean exiting;
    private TransferCallback2 listener;
    /**
     * Keys by peer uni_id, filled when a TYPE_REGISTER_OK message arrives on that key.
     * closeChannelSafely does not remove entries from this map, so every reader checks isValid()
     * before using one.
     */
    private HashMap<Long, SelectionKey> registeredKeys = new HashMap<Long, SelectionKey>();
    /**
     * Keys by peer uni_id, filled when a TYPE_REGISTER_INFO message arrives and removed by
     * closeChannelSafely; sendToUser looks here before registeredKeys.
     */
    private HashMap<Long, SelectionKey> registerInfoKeys = new HashMap<Long, SelectionKey>();
    /**
     * Outgoing FIFO per key, touched only under the "MESSAGE_LIST" lock; writeChannel takes one
     * message off per writable event.
     */
    private HashMap<SelectionKey, LinkedList<NioMessage>> pendingMessages = new HashMap<SelectionKey, LinkedList<NioMessage>>();
    /**
     * Receive sessions by session ID, guarded by the "RECEIVE_FILE_LIST" lock and emptied when
     * run() exits.
     */
    private HashMap<Long, ReceiveSession> receiveSessions = new HashMap<Long, ReceiveSession>();
    /**
     * Set by stopMessageChannel; if present, it gets empty message 17 after the selector has been
     * closed.
     */
    private Handler handler;
    /**
     * Raised by the heartbeat thread when a key has missed its heartbeat answer; run() then closes
     * every key whose TransferState.sending is true and lowers this flag again.
     */
    private boolean heartbeatTimedOut = false;
    private boolean running = true;
    /**
     * While false, run() skips select() for that pass. Code that registers a channel or changes
     * interest ops lowers it and calls wakeup() first, because Selector.register blocks while a
     * select() on the same selector is in progress.
     */
    private boolean selectable = true;
    /**
     * Milliseconds run() waits in select(). stopMessageChannel drops it from 10000 to 100 so the
     * shutdown stages are checked about ten times a second and cancelled keys leave the key set
     * soon.
     */
    private int selectTimeout = 10000;
    /**
     * Files requested in the current receive session; addReceiveFileList resets it and
     * requestNextFile raises it, and here it only appears in log output.
     */
    private int transferCount = 0;

    /**
     * Opens the selector and starts the heartbeat thread at once; if the selector cannot be
     * opened, the IOException reaches the caller and no thread is started.
     */
    public MessageChannel(NioUserInfo localUser, TransferCallback2 listener) throws IOException {
        this.localUser = localUser;
        this.listener = listener;
        selector = Selector.open();

        GlobalThread.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // One pass about every 9 seconds until run() sets exiting or the selector is
                // closed.
                while (running && !exiting && selector.isOpen()) {
                    Set<SelectionKey> copySelectionKeys;
                    try {
                        // selector.keys() is not safe to read while another thread changes it, so
                        // it is copied while run() is kept out of select() and the selector is
                        // woken. A ConcurrentModificationException from a key being added at that
                        // moment just starts the pass again.
                        selectable = false;
                        selector.wakeup();
                        copySelectionKeys = new HashSet<SelectionKey>(selector.keys());
                        selectable = true;
                    } catch (ClosedSelectorException ex) {
                        // selector已经关闭，直接退出当前工作线程
                        break;
                    } catch (ConcurrentModificationException ex) {
                        // key集合正在变化，重新获取
                        selectable = true;
                        continue;
                    }

                    if (copySelectionKeys.size() > 0) {
                        Iterator<SelectionKey> selectedKeyIterator = copySelectionKeys.iterator();
                        while (selectedKeyIterator.hasNext()) {
                            try {
                                SelectionKey selectionKey = selectedKeyIterator.next();
                                if (selectionKey == null || !selectionKey.isValid()) {
                                    continue;
                                }

                                // Keys without a TransferState are skipped; connectClient and
                                // acceptChannel attach one right after register, so a null
                                // attachment only shows up in that short gap.
                                TransferState selectionKeyInfo = (TransferState) selectionKey
                                        .attachment();
                                if (selectionKeyInfo == null) {
                                    continue;
                                }

                                // sessionStartTime holds the last connect, read or successful
                                // write on the key; 0 means it was never set, so the idle time
                                // counts from now.
                                if (selectionKeyInfo.sessionStartTime == 0) {
                                    selectionKeyInfo.sessionStartTime = System.currentTimeMillis();
                                }
                                long idleTime = System.currentTimeMillis() - selectionKeyInfo.sessionStartTime;
                                // After more than 15000 ms without traffic, a key not yet waiting
                                // gets an ALIVE probe and is marked receiving, with totalBytes
                                // holding the send time. A key already waiting times out once more
                                // than 10000 ms have passed since that send without the ALIVE_OK
                                // handler clearing receiving.
                                if (idleTime > 15000L) {
                                    SDKLog.debug("消息通道已经空闲超过15000, 进入心跳处理, time: " + System.currentTimeMillis());
                                    // 如果这次心跳过去，还收不到数据，说明连接可能有问题
                                    if (selectionKeyInfo.receiving) {
                                        // Example: the probe was queued with totalBytes 18000; at
                                        // a check where now is 29000, 29000 − 18000 = 11000 >
                                        // 10000, so sending is set as the timeout mark and
                                        // heartbeatTimedOut tells run() to close the key.
                                        if (System.currentTimeMillis()
                                                - selectionKeyInfo.totalBytes > 10000L) {
                                            SDKLog.debug("消息通道心跳超过10000时间未收到，该通道已经超时, time: " + System.currentTimeMillis());
                                            selectionKeyInfo.receiving = false;
                                            selectionKeyInfo.totalBytes = 0;
                                            selectionKeyInfo.sending = true;
                                            heartbeatTimedOut = true;
                                        }

                                        // A waiting key gets no second probe; it either times out
                                        // here or is cleared by the answer.
                                        continue;
                                    }

                                    SDKLog.debug("消息通道已经空闲超过15000, 开始发送心跳, time: " + System.currentTimeMillis());
                                    // Only keys with connected true, the ones made by
                                    // acceptChannel, send the probe. Keys made by connectClient
                                    // still enter the waiting state and depend on the peer's
                                    // ALIVE, whose handler resets totalBytes and receiving.
                                    if (selectionKeyInfo.connected) {
                                        try {
                                            enqueueMessage(selectionKey, NioMessageUtil.createCommandMessage(
                                                    localUser, null, NioMessageUtil.NIO_COMMAND_ALIVE));
                                        } catch (ClosedChannelException ex) {
                                            SDKLog.debug(Log.getStackTraceString(ex));
                                        }
                                    }
                                    // 状态设置为接收状态
                                    selectionKeyInfo.receiving = true;
                                    // 记录发送心跳的开始时间
                                    selectionKeyInfo.totalBytes = System.currentTimeMillis();
                                } else {
                                    // Traffic within the last 15000 ms ends any wait in progress.
                                    selectionKeyInfo.receiving = false;
                                }


                            } catch (CancelledKeyException ex) {
                                // 忽略此异常，处理下一个selectionKey
                                SDKLog.info("当前SelectionKey已经无效，处理下一个。");
                            }
                        }
                        // Wakes run() out of select() so it checks heartbeatTimedOut now instead
                        // of after selectTimeout.
                        selector.wakeup();
                    }

                    try {
                        // The 9000 ms pause sets how finely deadlines are checked: the probe goes
                        // out between 15000 and about 24000 ms after the last traffic.
                        Thread.sleep(9000L);
                    } catch (InterruptedException e) {
                        SDKLog.debug(Log
                                .getStackTraceString(e));
                    }
                }
            }
        });
    }

    // 以客户端身份连接到指定用户
    public void connectClient(NioUserInfo userInfo) throws Throwable {
        // After shutdown, or before the selector exists, the call does nothing.
        if (selector == null || !selector.isOpen()) {
            return;
        }

        try {
            // The channel is recorded in ChannelRegistry before any later step can fail.
            SocketChannel socketChannel = SocketChannel.open();
            ChannelRegistry.registerSocket(socketChannel);
            socketChannel.configureBlocking(false);
            boolean oldSelectable = selectable;
            // Keeps run() out of select() and wakes it so register() below does not block; the
            // earlier flag value is restored once setup is done.
            selectable = false;
            selector.wakeup();
            // Registered for OP_CONNECT only; finishConnect moves the key to OP_READ after the
            // connection completes.
            SelectionKey selectionKey = socketChannel.register(selector,
                    SelectionKey.OP_CONNECT);
            TransferState selectionKeyInfo = new TransferState();
            selectionKeyInfo.allocateBuffers();
            selectionKeyInfo.user = userInfo;
            //设置当前socket为客户端状态
            selectionKeyInfo.connected = false;

            // Both buffers start empty in write mode. In this class readBuffer holds outgoing
            // frames and writeBuffer holds incoming bytes.
            selectionKeyInfo.readBuffer.clear();
            selectionKeyInfo.writeBuffer.clear();

            selectionKey.attach(selectionKeyInfo);

            socketChannel.socket().setSoTimeout(60000);
            //  网络传输 连接socket 发送时 对端接收属性统一SIZE
            if (socketChannel.socket().getSendBufferSize() < 65536) {
                // The send and receive buffers are raised to at least 65536 bytes each; larger OS
                // defaults are kept.
                socketChannel.socket().setSendBufferSize(65536);
            }
            if (socketChannel.socket().getReceiveBufferSize() < 65536) {
                socketChannel.socket().setReceiveBufferSize(65536);
            }
            SDKLog.debug("set getSendBufferSize: " + socketChannel.socket().getSendBufferSize());
            SDKLog.debug("set getReceiveBufferSize: " + socketChannel.socket().getReceiveBufferSize());
            selectable = oldSelectable;
            SocketAddress remoteAddress = new InetSocketAddress(
                    userInfo.ip, userInfo.listenPort);
            // A non-blocking connect returns at once; completion is handled in finishConnect when
            // the selector reports OP_CONNECT. Any failure in this method is logged and rethrown
            // to the caller.
            socketChannel.connect(remoteAddress);
            SDKLog.info(" Connect to : " + userInfo.ip + " : " + userInfo.listenPort);

        } catch (Throwable t) {
            SDKLog.info("[newClientChannel][Exception]" + t);
            throw t;
        }
    }

    /**
     * Adopts an already accepted socket: it is made non-blocking, registered for OP_READ with
     * connected set to true, and NIO_COMMAND_REQUEST_REGISTER is queued so the peer replies with
     * its TYPE_REGISTER_INFO. Exceptions inside the try block are only logged, so the caller is
     * not told about them.
     */
    public void acceptChannel(SocketChannel socket) throws IOException {
        if (selector == null || !selector.isOpen()) {
            return;
        }
        ChannelRegistry.registerSocket(socket);
        try {
            SDKLog.info("消息通道 - onAcceptedConnect");
            socket.configureBlocking(false);
            // Same guard as in connectClient: select() is held off and the selector woken so
            // register() does not block.
            boolean oldSelectable = selectable;
            selectable = false;
            selector.wakeup();

            SDKLog.info("onAcceptedConnect : 注册一个新channel到messagechannel");
            SelectionKey selectionKey = socket.register(selector,
                    SelectionKey.OP_READ);

            TransferState selectionKeyInfo = new TransferState();
            selectionKeyInfo.allocateBuffers();

            //设置当前socket为服务端状态
            selectionKeyInfo.connected = true;
            selectionKeyInfo.readBuffer.clear();
            selectionKeyInfo.writeBuffer.clear();
            selectionKey.attach(selectionKeyInfo);
            selectable = oldSelectable;

            // 发送注册消息
            SDKLog.info("onAcceptedConnect - 发送消息：NIO_COMMAND_REQUEST_REGISTER");
            // Queuing also turns on OP_WRITE for the key, so the request is written on the next
            // writable event.
            enqueueMessage(selectionKey,
                    NioMessageUtil.createCommandMessage(localUser, null, NioMessageUtil.NIO_COMMAND_REQUEST_REGISTER));

        } catch (Exception e) {
            SDKLog.info("[newServerChannel][Exception]" + e);
        }
    }

    /**
     * Selector loop. Each pass selects with selectTimeout, handles ready keys, closes keys flagged
     * by the heartbeat thread, and then moves the shutdown stages forward once stopMessageChannel
     * has set closeStage. After the loop every remaining channel is closed, then the selector, and
     * then the Handler, if one was given, is notified.
     */
    @Override
    public void run() {
        SDKLog.info("MessageChannel run");

        // Each call of run() starts in the open state, whatever the fields held before.
        selectable = true;
        exiting = false;
        closeStage = 0;
        long waitStartTime = 0;

        while (!exiting) {
            try {
                if (selectable) {
                    try {
                        // select() returns 0 on timeout or after wakeup(), in which case only the
                        // timeout and shutdown checks below run.
                        if (selector != null && selector.isOpen() && selector.select(selectTimeout) > 0) {
                            Iterator<SelectionKey> selectedKeyIterator = selector
                                    .selectedKeys().iterator();

                            while (selectedKeyIterator.hasNext()) {
                                SelectionKey selectionKey = selectedKeyIterator.next();
                                // The key is removed from the selected set before handling, so it
                                // comes back only after it becomes ready again.
                                selectedKeyIterator.remove();
                                if (selectionKey != null && selectionKey.isValid()) {
                                    // A false result means the key failed. Its channel is closed,
                                    // the peer is reported through setUserReady with isServer as
                                    // !connected, and this pass ends; keys still in the selected
                                    // set are iterated only after a later select() returns more
                                    // than zero.
                                    if (!dispatchKey(selectionKey)) {
                                        TransferState selectionKeyInfo = (TransferState) selectionKey.attachment();
                                        NioUserInfo device = selectionKeyInfo.user;
                                        boolean isServer = !selectionKeyInfo.connected;
                                        closeChannelSafely(selectionKey);
                                        listener.setUserReady(device, isServer);
                                        // 关闭一个通道后结束本轮处理
                                        break;
                                    }
                                }
                            }
                        }

                        // 心跳超时，关闭超时的通道
                        if (heartbeatTimedOut) {
                            // 获取所有的SelectionKey
                            Set<SelectionKey> selectionKeys = selector.keys();
                            if (selectionKeys.size() > 0) {
                                for (SelectionKey selectionKey : selectionKeys) {
                                    if (selectionKey != null && selectionKey.isValid()) {
                                        TransferState selectionKeyInfo = (TransferState) selectionKey
                                                .attachment();
                                        // sending is the timeout mark set by the heartbeat thread.
                                        // Cancelling a key leaves it in keys() until the next
                                        // select, so closing inside this loop does not disturb the
                                        // iteration.
                                        if (selectionKeyInfo.sending) {
                                            NioUserInfo device = selectionKeyInfo.user;
                                            boolean isServer = !selectionKeyInfo.connected;
                                            try {
                                                closeChannelSafely(selectionKey);
                                            } catch (IOException e) {
                                                SDKLog.debug(Log
                                                        .getStackTraceString(e));
                                            }

                                            // 通知当前连接已经断开
                                            listener.setUserReady(device, isServer);
                                            SDKLog.debug("消息通道 - 超过HEART_BEAT_TIME_OUT的时间未收到心跳反馈，连接可能已经断开, 主动关闭本地连接.");
                                        }
                                    }
                                }
                            }
                            // Lowered only after the whole key set has been scanned, so a key
                            // flagged during the scan waits for the next flag.
                            heartbeatTimedOut = false;
                        }
                    } catch (IOException ex) {
                        SDKLog.debug(Log.getStackTraceString(ex));
                    }
                }

                // 当调用stopMessageChannel后，closeStage不为0，进入关闭机制。
                if (closeStage != 0) {
                    switch (closeStage) {
                        // Stage 1 queues NIO_COMMAND_QUIT_NORMAL on every key. Peers answer with
                        // QUIT_NORMAL_OK, and processMessage closes each key when that answer
                        // comes in.
                        case 1:
                            // 刚刚进入，初始化，通知退出
                            waitStartTime = System.currentTimeMillis();
                            selector.wakeup();

                            Set<SelectionKey> selectionKeys = selector.keys();
                            for (SelectionKey selectionKey : selectionKeys) {
                                try {
                                    sendQuit(selectionKey);
                                } catch (ClosedChannelException ex) {
                                    SDKLog.debug(Log.getStackTraceString(ex));
                                }
                            }
                            SDKLog.info("通知所有channel，准备退出，并开始等待退出应答");
                            closeStage = 2;
                            break;
                        // Cancelled keys leave keys() during the next select, which happens within
                        // about 100 ms at the shortened timeout, so an empty set means every peer
                        // has answered or dropped.
                        case 2:
                            // 等待所有链接的退出应答，当超过一定时间后告知强制退出
                            if (selector.keys().size() <= 0) {
                                SDKLog.info("所有channel已经关闭，开始退出MessageChannel");
                                closeStage = 3;
                                exiting = true;
                            } else if (System.currentTimeMillis()
                                    - waitStartTime >= 10000L) {
                                // From 10000 ms after stage 1 began, the remaining channels are
                                // closed without waiting for answers. Example: stage 1 at time 0
                                // and passes every 100 ms; the first pass at or after 10000 forces
                                // the close and ends the loop.
                                SDKLog.info("在" + 10000L
                                        + "秒的时间里，channel仍然未全部关闭，强行退出！");
                                closeStage = 3;

                                selector.wakeup();

                                selectionKeys = selector.keys();
                                for (SelectionKey selectionKey : selectionKeys) {
                                    try {
                                        closeChannelSafely(selectionKey);
                                    } catch (IOException ex) {
                                        SDKLog.debug(Log
                                                .getStackTraceString(ex));
                                    }
                                }
                                SDKLog.info("将所有剩下有效的channel都关闭，开始退出MessageChannel");
                                exiting = true;
                            }
                            break;
                    }
                }
            } catch (NullPointerException e) {
                // A NullPointerException anywhere in a pass, such as a key without attachment in
                // the timeout scan, is logged and the loop goes on.
                SDKLog.debug(Log
                        .getStackTraceString(e));
            }
        }

        try {
            // 因为可能是强制退出，所以对接收文件进行清理一下，其他socket也统一强行断掉
            receiveSessions.clear();

            // Every channel still registered is closed before the selector, whatever stage the
            // loop ended in.
            Set<SelectionKey> selectionKeys = selector.keys();

            for (SelectionKey selectionKey : selectionKeys) {
                try {
                    closeChannelSafely(selectionKey);
                } catch (IOException ex) {
                    SDKLog.debug(Log.getStackTraceString(ex));
                }
            }

            SDKLog.info("将所有剩下有效的socket都关闭，开始退出MessageChannel");
            // 所有socket已经关闭，可以关闭selector
            selector.close();
            SDKLog.info("退出MessageChannel.");
            // Message 17 is sent only after the selector is closed, so the handler can rely on the
            // channel being fully down.
            if (handler != null) {
                handler.sendEmptyMessage(17);
            }
        } catch (IOException ex) {
            SDKLog.debug(Log.getStackTraceString(ex));
        }
    }

    /**
     * 判断消息通道中是否存在与userInfo对应的channel
     */
    public boolean hasChannel(NioUserInfo userInfo) {
        // A peer may sit in either map, so both are checked; an entry whose key was cancelled
        // counts as absent. The lock is an interned string literal, so it is the same object for
        // every MessageChannel instance.
        synchronized ("MESSAGE_LIST") {
            SelectionKey selectionKey = registeredKeys.get(userInfo.uni_id);
            if (selectionKey != null && selectionKey.isValid()) {
                return true;
            }

            selectionKey = registerInfoKeys.get(userInfo.uni_id);
            if (selectionKey != null && selectionKey.isValid()) {
                return true;
            }

            return false;
        }
    }

    /**
     * Queues NIO_COMMAND_QUIT_NORMAL only through the peer's key in registeredKeys and then blocks
     * the caller for 1000 ms. Nothing is sent when that key is missing or invalid, and the result
     * of the send is not checked.
     */
    public void closeServerChannel(NioUserInfo userInfo) throws ClosedChannelException {
        SDKLog.info("closeServerChannel－－ NIO_COMMAND_QUIT_NORMAL");
        sendToClientUser(NioMessageUtil.createCommandMessage(localUser, userInfo, NioMessageUtil.NIO_COMMAND_QUIT_NORMAL));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            SDKLog.debug(Log
                    .getStackTraceString(e));
        }
    }

    /**
     * Same as closeServerChannel, but the quit request goes only through the peer's key in
     * registerInfoKeys.
     */
    public void closeClientChannel(NioUserInfo userInfo) throws ClosedChannelException {
        SDKLog.info("closeClientChannel－－ NIO_COMMAND_QUIT_NORMAL");
        sendToServerUser(NioMessageUtil.createCommandMessage(localUser, userInfo, NioMessageUtil.NIO_COMMAND_QUIT_NORMAL));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            SDKLog.debug(Log
                    .getStackTraceString(e));
        }
    }

    /**
     * Only requests shutdown: it shortens selectTimeout to 100 ms, wakes the selector and sets
     * closeStage to 1. run() performs the quit handshake and closing on its own thread and then
     * notifies h.
     */
    public void stopMessageChannel(Handler h) {
        try {
            SDKLog.debug("准备停止MessageChannel.");
            selectTimeout = 100;
            selector.wakeup();
            closeStage = 1;
            handler = h;
        } catch (Exception e) {
            SDKLog.debug("[stopMessageChannel][Exception]" + e);
        }
    }

    // 触发指定SelectionKey的任务
    private boolean dispatchKey(SelectionKey selectionKey) throws IOException {

        // Handles one readiness type per call, in the order connect, read, write; a key that is
        // both readable and writable is read now and written after a later select. True keeps the
        // key, false makes run() close it.
        boolean result = true;

        if (selectionKey != null && selectionKey.isValid()) {
            if (selectionKey.isConnectable()) {
                // 完成连接
                result = finishConnect(selectionKey);
            } else if (selectionKey.isReadable()) {
                // 从messagechannel channel读取数据buffer
                result = readChannel(selectionKey);
            } else if (selectionKey.isWritable()) {
                // 向channel写入待发送的消息
                result = writeChannel(selectionKey);
            }
        } else {
            result = false;
        }
        return result;
    }

    // 结束连接，建立OP_READ, 客户端接收数据状态
    private boolean finishConnect(SelectionKey selectionKey) {
        // finishConnect() may return false while the connection is still pending; the key then
        // stays on OP_CONNECT and true is returned so it is tried again. Only an IOException from
        // finishConnect returns false.
        try {

            boolean result = true;

            if (selectionKey != null && selectionKey.isValid()) {
                TransferState selectionKeyInfo = (TransferState) selectionKey
                        .attachment();
                // Stamps activity so the heartbeat idle timer counts from the connect.
                selectionKeyInfo.sessionStartTime = System.currentTimeMillis();

                SocketChannel socket = (SocketChannel) selectionKey.channel();
                if (socket != null && socket.isConnectionPending()) {
                    try {
                        if (socket.finishConnect()) {
                            SDKLog.info("完成连接！");
                            // From here the key waits for incoming data; enqueueMessage turns
                            // writing on whenever a message is queued.
                            selectionKey.interestOps(SelectionKey.OP_READ);
                            SDKLog.info("普通消息连接建立成功，进入OP_READ状态");

                            if (listener != null) {
                                listener.reset();
                            }
                        }
                    } catch (IOException e) {
                        SDKLog.debug(Log.getStackTraceString(e));
                        SDKLog.info("连接创建异常，将关闭！");
                        result = false;
                    }
                }
            } else {
                result = false;
            }
            return result;

        } catch (NullPointerException e) {
            // A NullPointerException, for instance from a missing attachment, returns false for a
            // key that is still valid so run() closes it, and true for one that is already invalid
            // because nothing is left to close.
            if (selectionKey != null && selectionKey.isValid()) {
                return false;
            }

        }
        return true;
    }

    // 读通道
    private boolean readChannel(SelectionKey selectionKey) throws IOException {
        // Reads into writeBuffer and decodes as many complete frames as it holds; each frame is a
        // 4-byte int length followed by that many bytes of a serialized NioMessage. A partial
        // frame is moved to the front of the buffer to wait for more data. Returns false for an
        // invalid key, on a SocketException, or on a NullPointerException with the key still
        // valid.
        boolean result = false;

        if (null != selectionKey) {
            try {
                if (selectionKey.isValid()) {
                    // 定位到当前处理的 socketChannel， 读取处理
                    TransferState selectionKeyInfo = (TransferState) selectionKey
                            .attachment();
                    SocketChannel socket = (SocketChannel) selectionKey.channel();
                    // A channel that is not yet connected is closed here and the peer reported
                    // through setUserReady; true is returned because the key is already closed.
                    if (!socket.isConnected()) {
                        SDKLog.debug("连接还没有准备好，可能在finishConnect之后立即收到此数据");
                        NioUserInfo userInfo = selectionKeyInfo.user;
                        boolean isServer = !selectionKeyInfo.connected;
                        closeChannelSafely(selectionKey);
                        if (listener != null) {
                            listener.setUserReady(userInfo, isServer);
                        }
                        return true;
                    }
                    // 读取当前SelectionKey的数据流, 将数据读入到buffer中
                    int readSize = socket
                            .read(selectionKeyInfo.writeBuffer);
                    //不论成功失败，读取完成之后都要flip切换缓存
                    if (selectionKeyInfo.writeBuffer != null) {
                        // flip() makes everything buffered readable from position 0, including a
                        // partial frame kept by the previous compact().
                        selectionKeyInfo.writeBuffer.flip();
                    }

                    // A read of 0 bytes still parses, because earlier bytes may be waiting in the
                    // buffer.
                    if (readSize >= 0) {
                        selectionKeyInfo.sessionStartTime = System.currentTimeMillis();
                        // After flip, limit() is the number of buffered bytes; with none there is
                        // nothing to parse.
                        if (selectionKeyInfo.writeBuffer != null && selectionKeyInfo.writeBuffer.limit() > 0) {
                            boolean workDone = true;
                            int messagePosition = 0;
                            while (workDone) {
                                int messageDataLength = 0;
                                try {
                                    // The frame start is kept so a short frame can be rewound to
                                    // it.
                                    messagePosition = selectionKeyInfo.writeBuffer.position();
                                    messageDataLength = selectionKeyInfo.writeBuffer.getInt();
                                    if (messageDataLength > 0) {
                                        // The test compares with limit(), the whole buffered
                                        // amount, so it is exact only for the first frame; a later
                                        // short frame passes it, and get() then throws
                                        // BufferUnderflowException, which the catch handles by
                                        // rewinding. Example: limit 100 and a first frame of 40
                                        // fits since 100 ≥ 44; a second frame of 80 at position 44
                                        // passes 100 ≥ 84, but only 52 bytes remain after its
                                        // header.
                                        if (selectionKeyInfo.writeBuffer.limit() >= messageDataLength + 4) {
                                            byte[] messageData = new byte[messageDataLength];
                                            selectionKeyInfo.writeBuffer.get(messageData);
                                            // A frame that deserializes to null is skipped, and
                                            // parsing goes on with the next one.
                                            NioMessage message = (NioMessage) SerializeUtil.deserialize(messageData);
                                            // 消息处理
                                            if (message != null) {
                                                // processMessage may close this key, which sets
                                                // writeBuffer to null; the check below ends the loop
                                                // in that case.
                                                processMessage(selectionKey, message);
                                            }
                                            // 消息处理完成之后，如果buffer中的数据已经全部处理，则清空缓存
                                            if (selectionKeyInfo.writeBuffer == null) {
                                                workDone = false;
                                            } else if (selectionKeyInfo.writeBuffer.remaining() == 0) {
                                                // With nothing remaining, compact() leaves an empty
                                                // buffer in write mode; if bytes remain, the loop
                                                // goes on to the next frame.
                                                selectionKeyInfo.writeBuffer.compact();
                                                workDone = false;
                                            }
                                        } else {
                                            SDKLog.debug("消息包数据还不完整，需要继续read数据， readUnitSize: " + readSize +
                                                    " - messageDataLength: " + messageDataLength + " - selectionKeyInfo.receiveMessageBuffer.position: "
                                                    + selectionKeyInfo.writeBuffer.position() + " - selectionKeyInfo.receiveMessageBuffer.limit: "
                                                    + selectionKeyInfo.writeBuffer.limit());

                                            // 消息包数据还不完整，重置一下当前的buffer位置，等待继续read数据
                                            selectionKeyInfo.writeBuffer.position(messagePosition);
                                            // Rewinding to the frame start and compacting moves
                                            // the partial frame to the front and leaves the buffer
                                            // ready for the next read to append to it.
                                            selectionKeyInfo.writeBuffer.compact();
                                            workDone = false;
                                        }
                                    } else {
                                        // A length of zero or less cannot start a frame; the bytes
                                        // are kept from the frame start and parsing waits for more
                                        // data.
                                        SDKLog.debug("消息包长度读取错误，需要继续read数据， readUnitSize: " + readSize +
                                                " - messageDataLength: " + messageDataLength + " - selectionKeyInfo.receiveMessageBuffer.position: "
                                                + selectionKeyInfo.writeBuffer.position() + " - selectionKeyInfo.receiveMessageBuffer.limit: "
                                                + selectionKeyInfo.writeBuffer.limit());
                                        // 消息包数据还不完整，重置一下当前的buffer位置，等待继续read数据
                                        selectionKeyInfo.writeBuffer.position(messagePosition);
                                        selectionKeyInfo.writeBuffer.compact();
                                        workDone = false;
                                    }
                                } catch (BufferUnderflowException ex) {
                                    // Fewer than 4 bytes, or fewer than the declared length, are
                                    // left; they are kept the same way for the next read.
                                    SDKLog.debug("消息包长度读取错误，读进来的字节数不足4，需要继续read数据， selectionKeyInfo.receiveMessageBuffer.position: "
                                                    + selectionKeyInfo.writeBuffer.position() + " - selectionKeyInfo.receiveMessageBuffer.position: "
                                                    + selectionKeyInfo.writeBuffer.limit());
                                    // 消息包数据还不完整，重置一下当前的buffer位置，等待继续read数据
                                    selectionKeyInfo.writeBuffer.position(messagePosition);
                                    selectionKeyInfo.writeBuffer.compact();
                                    workDone = false;
                                }
                            }
                        }
                    } else if (readSize < 0) {
                        // 对方关闭了通道, 关闭本地通道并重置各个参数
                        SDKLog.info("MessageChannel 当前通道远程被关闭，关闭本地通道， readsize < 0");
                        // A negative count means end of stream: the peer has closed its side.
                        selectionKeyInfo.resetReadState();
                        selectionKeyInfo.resetAll();
                        // user and connected are read before the close so the listener still gets
                        // the peer and its role.
                        NioUserInfo userInfo = selectionKeyInfo.user;
                        boolean isServer = !selectionKeyInfo.connected;
                        closeChannelSafely(selectionKey);
                        if (listener != null) {
                            listener.setUserReady(userInfo, isServer);
                        }
                        return true;
                    }

                    // 读取处理完成，重置状态
                    selectionKeyInfo.resetAll();
                    // true keeps the key even when only part of a frame has arrived.
                    result = true;
                }
            } catch (SocketException se) {
                // A SocketException leaves result false, so run() closes the key and reports the
                // peer.
                SDKLog.debug("ScoketException =" + Log.getStackTraceString(se));
            } catch (NullPointerException e) {
                SDKLog.debug("NullPointerException =" + Log.getStackTraceString(e));
                // Buffers nulled by closeChannelSafely during processMessage can raise this; it
                // counts as handled only when the key is already invalid.
                if (selectionKey == null || !selectionKey.isValid()) {
                    result = true;
                }
            }
        }
        return result;
    }

    // 消息处理
    private void processMessage(SelectionKey selectionKey, NioMessage message) throws IOException {
        // Routes one decoded message. A message whose toUser is another peer is relayed through
        // sendToUser, so this node can forward between peers; anything else is handled by type,
        // mostly by answering on the same key or passing fields to the listener. It runs on the
        // selector thread, so replies queued here are written on later writable events. A
        // NullPointerException from a missing field is logged and the message is dropped.
        try {
            if (selectionKey == null || !selectionKey.isValid()) {
                return;
            }
            TransferState selectionKeyInfo = (TransferState) selectionKey
                    .attachment();

            // 需要转发的消息
            if (message.toUser != null && message.toUser.uni_id != localUser.uni_id) {
                // Relayed messages do not reset the reachability counters below; only messages for
                // the local user do.
                sendToUser(message);
                SDKLog.info("消息转发至：" + message.toUser);
            } else {
                // 消息处理
                SDKLog.info("receivedMessageProcess - 是当前用户的消息，开始进行处理："
                        + message.messageType);
                // 收到本地用户的消息，重置断线计数
                disconnectCount = 0;
                // A message for the local user shows the link works, so the counters shared with
                // writeChannel start over.
                hadDisconnected = false;
                switch (message.messageType) {
                    case NioMessageUtil.TYPE_REGISTER_INFO:
                        NioRegisterInfoMessage registerInfoMessage = (NioRegisterInfoMessage) message;
                        SDKLog.info("接受用户注册信息 － " + registerInfoMessage.fromUser.nickName);
                        // A peer that sends no version gets a fixed placeholder string, so later
                        // code always sees a non-null value.
                        if (registerInfoMessage.fromUser.version == null) {
                            registerInfoMessage.fromUser.version = "2.10--";
                        }
                        // This finishes the registration begun by acceptChannel's
                        // REQUEST_REGISTER: the key now knows its peer and can be found by uni_id
                        // in registerInfoKeys. The listener's removeUser is then called with that
                        // peer.
                        selectionKeyInfo.user = registerInfoMessage.fromUser;
                        // 记录当前SelectionKey对应的用户Id
                        registerInfoKeys.put(registerInfoMessage.fromUser.uni_id, selectionKey);
                        if (listener != null) {
                            listener.removeUser(registerInfoMessage.fromUser);
                        }
                        break;
                    case NioMessageUtil.TYPE_MESSAGE_COMMAND:
                        NioCommandMessage commandMessage = (NioCommandMessage) message;
                        switch (commandMessage.commandType) {
                            case NioMessageUtil.NIO_COMMAND_REQUEST_OPTYPE:
                                SDKLog.info("收到 - NIO_COMMAND_REQUEST_OPTYPE, 并回送当前类型：CHANNEL_OP_TYPE_MESSAGE");
                                NioMessage messageOpType = NioMessageUtil.createOpTypeMessage(0L,
                                        localUser, commandMessage.fromUser, 1);
                                // 发送通道建立类型消息
                                enqueueMessage(selectionKey, messageOpType);
                                break;
                            case NioMessageUtil.NIO_COMMAND_REQUEST_REGISTER:
                                SDKLog.info("收到 - NIO_COMMAND_REQUEST_REGISTER");
                                // Connecting side of the handshake: it remembers the peer and
                                // replies with the local user's registration info.
                                selectionKeyInfo.user = commandMessage.fromUser;
                                // 发送注册用户信息
                                enqueueMessage(selectionKey, NioMessageUtil.createRegisterInfoMessage(localUser,
                                                commandMessage.fromUser));
                                SDKLog.info("回发送消息 －－－ TYPE_REGISTER_INFO");
                                break;
                            case NioMessageUtil.NIO_COMMAND_ALIVE:
                                SDKLog.debug("消息通道 - 收到 - NIO_COMMAND_ALIVE");
                                // A key with connected false, one made by connectClient, receives
                                // probes rather than sending them; receiving one ends its own wait
                                // and stores the time in totalBytes.
                                if (!selectionKeyInfo.connected) {
                                    selectionKeyInfo.totalBytes = System.currentTimeMillis();
                                    selectionKeyInfo.receiving = false;
                                }
                                // 回复心跳OK
                                SDKLog.debug("localUserInfo = " + localUser.nickName);
                                SDKLog.debug("commandMessage = " + commandMessage.fromUser);
                                SDKLog.debug("NioMessageUtil.NIO_COMMAND_ALIVE_OK ");
                                // Every ALIVE is answered with ALIVE_OK on the same key, whichever
                                // side sent it.
                                enqueueMessage(selectionKey, NioMessageUtil.createCommandMessage(
                                                localUser, commandMessage.fromUser, NioMessageUtil.NIO_COMMAND_ALIVE_OK));
                                break;
                            case NioMessageUtil.NIO_COMMAND_ALIVE_OK:
                                SDKLog.debug("消息通道 - 收到 - NIO_COMMAND_ALIVE_OK");
                                // 收到心跳回复后重置超时信息
                                selectionKeyInfo.receiving = false;
                                // The answer ends the wait started by the heartbeat thread, so the
                                // key is not flagged as timed out.
                                selectionKeyInfo.totalBytes = 0;
                                break;
                            case NioMessageUtil.NIO_COMMAND_QUIT_NORMAL:
                                // A quit request only queues QUIT_NORMAL_OK here; writeChannel
                                // closes the key once that answer has been written.
                                SDKLog.info("收到 －－－ NIO_COMMAND_QUIT_NORMAL");
                                // 向对面发送同意退出信息
                                enqueueMessage(selectionKey, NioMessageUtil.createCommandMessage(
                                                localUser, commandMessage.fromUser, NioMessageUtil.NIO_COMMAND_QUIT_NORMAL_OK));
                                break;
                            case NioMessageUtil.NIO_COMMAND_QUIT_NORMAL_OK:
                                SDKLog.info("收到 －－－ NIO_COMMAND_QUIT_NORMAL_OK");
                                // 通知UI离线
                                NioUserInfo userInfo = selectionKeyInfo.user;
                                // The answer to our own quit request closes the key and reports
                                // the peer through setUserBusy.
                                boolean isServer = !selectionKeyInfo.connected;
                                closeChannelSafely(selectionKey);
                                if (listener != null) {
                                    listener.setUserBusy(userInfo, isServer);
                                }
                                break;
                        }

                        break;
                    case NioMessageUtil.TYPE_REGISTER_OK:
                        NioRegisterOKMessage registerOKMessage = (NioRegisterOKMessage) message;
                        SDKLog.info("收到 - TYPE_REGISTER_OK");
                        // Makes the key reachable by the peer's uni_id through registeredKeys and
                        // passes the peer and its registerinfoList to updateUserList.
                        registeredKeys.put(registerOKMessage.fromUser.uni_id, selectionKey);

                        if (listener != null) {
                            listener.updateUserList(registerOKMessage.fromUser, registerOKMessage.registerinfoList);
                        }
                        break;
                    case NioMessageUtil.TYPE_MESSAGE_TEXT:
                        NioTextMessage textMessage = (NioTextMessage) message;
                        if (listener != null) {
                            listener.logMessage(textMessage.text);
                        }
                        break;
                    case NioMessageUtil.TYPE_MESSAGE_BYTE:
                        NioByteMessage bytesMessage = (NioByteMessage) message;
                        if (listener != null) {
                            listener.sendData(bytesMessage.messageData);
                        }
                        break;
                    case NioMessageUtil.TYPE_MESSAGE_FILE_COMMAND: // 文件命令消息
                        NioFileCommandMessage fileRequest = (NioFileCommandMessage) message;
                        switch (fileRequest.commandType) {
                            case NioMessageUtil.NIO_COMMAND_FILE_REQUEST:
                                // A peer asks for a file. skipFile is told first, then the path is
                                // checked on disk: a file that exists and opens read-only gets
                                // SEND_READY, a missing or unopenable one gets FILE_NOT_FOUND, and
                                // a request without file info gets FILE_INVALID. Replies go
                                // through sendToUser, so they follow the peer's registration
                                // rather than necessarily this key.
                                if (fileRequest.fileinfo != null) {
                                    SDKLog.info("收到 －－－ TYPE_MESSAGE_FILE_REQUEST, fileID: " + fileRequest.fileinfo.fileID);
                                    if (listener != null) {
                                        listener.skipFile(fileRequest.sessionID, fileRequest.fromUser, fileRequest.fileinfo);
                                    }
                                }

                                if (fileRequest.fileinfo != null) {
                                    File file = new File(fileRequest.fileinfo.sendFileFullPath);
                                    if (file.exists()) {
                                        SDKLog.info("找到文件：" + fileRequest.fileinfo.sendFileFullPath);
                                        // Opening the file read-only is the readability test; any
                                        // exception from it answers FILE_NOT_FOUND.
                                        try {
                                            // 检查文件是否可读
                                            new RandomAccessFile(fileRequest.fileinfo.sendFileFullPath, "r");
                                            try {
                                                NioMessage messageFileRquest = NioMessageUtil.createFileCommandMessage(
                                                        fileRequest.sessionID, localUser, fileRequest.fromUser,
                                                        NioMessageUtil.NIO_COMMAND_FILE_SEND_READY, fileRequest.fileinfo);
                                                sendToUser(messageFileRquest);
                                            } catch (ClosedChannelException ex) {
                                                SDKLog.debug(Log.getStackTraceString(ex));
                                            }
                                        } catch (Exception e) {
                                            SDKLog.info("RandomAccessFile error" + e);
                                            NioMessage messageFileRequest = NioMessageUtil.createFileCommandMessage(
                                                    fileRequest.sessionID, localUser, fileRequest.fromUser,
                                                    NioMessageUtil.NIO_COMMAND_FILE_NOT_FOUND, fileRequest.fileinfo);
                                            sendToUser(messageFileRequest);
                                        }
                                    } else {
                                        NioMessage messageFileRequest = NioMessageUtil.createFileCommandMessage(
                                                fileRequest.sessionID, localUser, fileRequest.fromUser,
                                                NioMessageUtil.NIO_COMMAND_FILE_NOT_FOUND, fileRequest.fileinfo);
                                        sendToUser(messageFileRequest);
                                    }
                                    // isFileTransferring is called whether the file was found or
                                    // not, but not for a request without file info.
                                    if (listener != null) {
                                        listener.isFileTransferring(fileRequest.sessionID, fileRequest.fromUser, fileRequest.fileinfo);
                                    }
                                } else {
                                    // 文件信息为空，通知对方文件无效
                                    NioMessage messageFileRequest = NioMessageUtil.createFileCommandMessage(
                                            fileRequest.sessionID, localUser, fileRequest.fromUser,
                                            NioMessageUtil.NIO_COMMAND_FILE_INVALID, fileRequest.fileinfo);
                                    sendToUser(messageFileRequest);
                                }
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_SEND_READY:
                                if (receiveSessions == null) {

                                }

                                // Unlike most branches, this and some later listener calls have no
                                // null check; a null listener raises a NullPointerException that
                                // the outer catch logs.
                                listener.pauseFileTransfer(fileRequest.sessionID, fileRequest.fromUser,
                                        fileRequest.fileinfo);
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_RECEIVE_READY:
                                NioFileInfo fileinfo = fileRequest.fileinfo;
                                listener.resumeFileTransfer(fileRequest.sessionID, fileRequest.fromUser,
                                        fileinfo);
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_NOT_FOUND:
                                if (listener != null) {
                                    listener.finishFileTransfer(fileRequest.sessionID, fileRequest.fromUser,
                                            fileRequest.fileinfo);
                                }
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_INVALID:
                                SDKLog.info("收到 －－－ NIO_COMMAND_FILE_INVALID");
                                // 通知UI
                                if (listener != null) {
                                    listener.failFileTransfer(fileRequest.sessionID, fileRequest.fromUser,
                                            fileRequest.fileinfo);
                                }
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_SEND_FAILED:
                                SDKLog.info("收到 －－－ NIO_COMMAND_FILE_SEND_FAILED");
                                // The failure is passed to notifyFileSent with the fixed status
                                // 17.
                                listener.notifyFileSent(fileRequest.sessionID, fileRequest.fromUser, fileRequest.fileinfo,
                                        17);
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_THUMBNAIL_REQUEST:
                                // fileinfo is read here without a null check, so a request without
                                // it ends in the outer catch.
                                SDKLog.info("收到 －－－ NIO_COMMAND_FILE_THUMBNAIL_REQUEST, fileID: " + fileRequest.fileinfo.fileID);
                                NioFileInfo fileInfo = fileRequest.fileinfo;
                                // 生成缩略图信息，等待发送
                                NioFileThumbnailMessage fileThumbnailMessage = NioMessageUtil
                                        .createFileThumbnailMessage(localUser,
                                                fileRequest.fromUser, fileInfo,
                                                fileInfo.sendFileThumbnail);
                                // When the file has no thumbnail bytes or the message could not be
                                // built, THUMBNAIL_NOT_FOUND is sent instead.
                                if (fileInfo.sendFileThumbnail != null && fileThumbnailMessage != null) {
                                    sendToUser(fileThumbnailMessage);
                                } else {
                                    // 缩略图不可用，通知接收方
                                    NioMessage messageFileRequest = NioMessageUtil.createFileCommandMessage(
                                            fileRequest.sessionID, localUser, fileRequest.fromUser,
                                            NioMessageUtil.NIO_COMMAND_FILE_THUMBNAIL_NOT_FOUND, fileInfo);
                                    sendToUser(messageFileRequest);
                                }
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_THUMBNAIL_NOT_FOUND:
                                // 缩略图获取失败
                                listener.addFile(fileRequest.fromUser,
                                        fileRequest.fileinfo);
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_CANCEL_SEND:
                                listener.onFileVerified(fileRequest.sessionID, fileRequest.fromUser, fileRequest.fileinfo);
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_CANCEL_SEND_OK:
                                listener.onFileCompleted(fileRequest.sessionID, fileRequest.fromUser, fileRequest.fileinfo);
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_CANCEL_SEND_ALL:
                                listener.pauseTask(fileRequest.sessionID, fileRequest.fromUser);
                                break;
                            case NioMessageUtil.NIO_COMMAND_FILE_CANCEL_SEND_ALL_OK:
                                listener.finishTask(fileRequest.sessionID, fileRequest.fromUser);
                                break;
                            default:
                                break;
                        }

                        break;
                    case NioMessageUtil.TYPE_MESSAGE_FILE_LIST:
                        SDKLog.info("收到 －－－ TYPE_MESSAGE_FILE_LIST");
                        NioFileListMessage fileListmessage = (NioFileListMessage) message;
                        if (listener != null) {
                            listener.addFileList(fileListmessage.fromUser, fileListmessage.fileinfoList);
                        }
                        break;
                    case NioMessageUtil.TYPE_MESSAGE_FILE_THUMBNAIL:
                        SDKLog.info("收到 －－－ TYPE_MESSAGE_FILE_THUMBNAIL");
                        NioFileThumbnailMessage fileMessage = (NioFileThumbnailMessage) message;
                        if (listener != null) {
                            listener.receiveFileData(fileMessage.fromUser, fileMessage.fileinfo,
                                    fileMessage.thumbnailByte);
                        }
                        break;
                }
            }
        } catch (NullPointerException e) {
            SDKLog.debug(Log.getStackTraceString(e));
        }
    }

    // 消息发送
    private boolean writeChannel(SelectionKey selectionKey) throws IOException {

        // Writes at most one queued message per call. A key whose readBufferSize is 258 still has
        // bytes in sendBuffer, and those are drained first without taking a new message. Otherwise
        // the next queued message is framed into readBuffer as a 4-byte length plus its serialized
        // bytes and written in a blocking retry loop on the selector thread. At the end the
        // interest set is narrowed to OP_READ when nothing is left to send.
        boolean result = true;
        try {
            if (selectionKey != null && selectionKey.isValid()) {
                TransferState selectionKeyInfo = (TransferState) selectionKey
                        .attachment();
                SocketChannel socket = (SocketChannel) selectionKey.channel();
                // 继续发送上次没有发送完成的信息
                if (selectionKeyInfo.readBufferSize == 258) {
                    // Zero-byte writes count retry down without sleeping; a write of more than
                    // zero bytes does not use a retry. The loop ends when sendBuffer is empty or
                    // at the first zero-byte write once 10000 earlier ones have used up retry.
                    int retry = 10000;
                    while (selectionKeyInfo.sendBuffer.remaining() > 0) {
                        int count = socket.write(selectionKeyInfo.sendBuffer);
                        if (count > 0) {
                            selectionKeyInfo.sessionStartTime = System.currentTimeMillis();
                            continue;
                        }
                        if (count == 0 && retry == 0) {
                            break;
                        }
                        retry--;
                    }

                    // 256 is the normal value; while bytes remain it stays 258, so the next
                    // writable event resumes this drain.
                    if (selectionKeyInfo.sendBuffer.remaining() == 0) {
                        // 如果已经发送完成，将状态恢复成初始状态
                        selectionKeyInfo.readBufferSize = 256;
                    }
                } else if (hasPendingMessages(selectionKey)) {
                    // Only the head of the queue is taken; the rest waits for later writable
                    // events, since OP_WRITE stays on while messages remain.
                    NioMessage message = pollMessage(selectionKey);

                    byte[] messageData = SerializeUtil
                            .serialize(message);

                    if (message.messageType == NioMessageUtil.TYPE_MESSAGE_OPTYPE) {
                        SDKLog.info("发送通道类型消息 － TYPE_MESSAGE_OPTYPE");
                    }
                    if (message.messageType == NioMessageUtil.TYPE_REGISTER_INFO) {
                        SDKLog.info("发送注册消息 － TYPE_REGISTER_INFO");
                    }
                    if (message.messageType == NioMessageUtil.TYPE_REGISTER_OK) {
                        SDKLog.info("发送注册消息 － TYPE_REGISTER_OK");
                    }
                    if (message.messageType == NioMessageUtil.TYPE_MESSAGE_TEXT) {
                        SDKLog.info("发送文本消息 － TYPE_MESSAGE_TEXT size: "
                                + ((NioTextMessage) message).text.length());
                    }
                    if (message.messageType == NioMessageUtil.TYPE_MESSAGE_BYTE) {
                        SDKLog.info("发送字节消息 － TYPE_MESSAGE_BYTE");
                    }
                    if (message.messageType == NioMessageUtil.TYPE_MESSAGE_FILE_LIST) {
                        SDKLog.info("发送文件List信息 － TYPE_MESSAGE_FILE_LIST");
                    }
                    if (message.messageType == 4355) {
                        SDKLog.info("发送文件请求信息 － TYPE_MESSAGE_FILE_REQUEST");
                    }
                    if (message.messageType == NioMessageUtil.TYPE_MESSAGE_FILE_COMMAND) {

                    }

                    // readBuffer is cleared and refilled for each message, so its capacity must
                    // cover 4 bytes plus the serialized message.
                    selectionKeyInfo.readBuffer.clear();
                    // Example: a 300-byte serialized message becomes a 304-byte frame, with the
                    // int 300 first, matching what readChannel expects.
                    selectionKeyInfo.readBuffer.putInt(messageData.length);
                    selectionKeyInfo.readBuffer.put(messageData);
                    selectionKeyInfo.readBuffer.flip();

                    boolean fullfilled = true;
                    int retry = 10000;
                    // Each zero-byte write sleeps 50 ms and lowers retry; the send is given up
                    // once retry falls below 0, after 10001 such writes, about 500 seconds in
                    // which this selector thread serves no other key.
                    while (selectionKeyInfo.readBuffer.remaining() > 0) {
                        int count = socket.write(selectionKeyInfo.readBuffer);
                        if (count > 0) {
                            selectionKeyInfo.sessionStartTime = System.currentTimeMillis();
                        } else if (count == 0) {
                            if (retry < 0) {
                                fullfilled = false;
                                // 消息发送失败
                                selectionKeyInfo.resetReadState();
                                // The failed message is handed to listener.sendMessage and the
                                // framing state reset; it is not put back in the queue here.
                                listener.sendMessage(message);
                                SDKLog.info("消息发送失败");

                                break;
                            } else {
                                SDKLog.info("尝试继续发送消息");
                                retry--;
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException e) {
                                    SDKLog.debug(Log
                                            .getStackTraceString(e));
                                }
                            }
                        }
                    }

                    if (fullfilled) {
                        // Every fully written message is reported through cancelTask with its
                        // messageID.
                        listener.cancelTask(message.messageID);
                    }

                    // Command messages are followed by a flush of the socket's output stream
                    // before the state is reset.
                    if (selectionKeyInfo.readBuffer.remaining() == 0) {
                        // 命令消息发送完成后刷新输出流
                        if (message.messageType == NioMessageUtil.TYPE_MESSAGE_COMMAND) {
                            socket.socket().getOutputStream().flush();
                        }
                        selectionKeyInfo.resetReadState();
                    }
                    // 判断消息发送完成后的处理
                    if (message.messageType == NioMessageUtil.TYPE_MESSAGE_COMMAND) {
                        NioCommandMessage commandMessage = (NioCommandMessage) message;
                        switch (commandMessage.commandType) {
                            // The key is closed only after the write loop for QUIT_NORMAL_OK, so
                            // the answer has been handed to the socket before it closes; the peer
                            // is reported through setUserOnline.
                            case NioMessageUtil.NIO_COMMAND_QUIT_NORMAL_OK:
                                // 通知UI
                                NioUserInfo userInfo = selectionKeyInfo.user;
                                boolean isServer = !selectionKeyInfo.connected;
                                closeChannelSafely(selectionKey);
                                if (listener != null) {
                                    listener.setUserOnline(userInfo, isServer);
                                }
                                SDKLog.info("回送退出消息 － NIO_COMMAND_QUIT_NORMAL_OK");
                                break;
                            case NioMessageUtil.NIO_COMMAND_ALIVE:
                                SDKLog.debug("MessageChannel － 发送心跳消息 － NIO_COMMAND_ALIVE"
                                                + " - userid: " + commandMessage.toUser);
                                // 检查对方是否仍可达，连续多次不可达则关闭连接
                                if(!isReachable2(selectionKeyInfo.user.ip)){
                                    disconnectCount++;
                                    SDKLog.debug("MessageChannel － 发送心跳消息 － hadDisConnected .新手机wifi断开 异常退出逻辑--out" + " times" + disconnectCount);
                                    if (hadDisconnected) {
                                        if (disconnectCount > 3) {
                                            hadDisconnected = false;
                                            SDKLog.debug("MessageChannel － 发送心跳消息 － hadDisConnected .新手机wifi断开 异常退出逻辑--in");
                                            closeChannelSafely(selectionKey);
                                            // 通知UI离线
                                            if (listener != null) {
                                                listener.setUserReady(selectionKeyInfo.user, !selectionKeyInfo.connected);
                                            }
                                        }
                                    }
                                    hadDisconnected = true;
                                }else{
                                    disconnectCount = 0;
                                    hadDisconnected = false;
                                }
                                break;
                            case NioMessageUtil.NIO_COMMAND_ALIVE_OK:
                                SDKLog.debug("MessageChannel － 发送心跳回应消息 － NIO_COMMAND_ALIVE_OK"
                                                + " - userid: " + commandMessage.toUser);
                                break;
                            default:
                                SDKLog.info("发送Command请求信息 － TYPE_MESSAGE_COMMAND");
                                break;
                        }
                    }
                }

                // Interest is worked out again after every write: OP_WRITE stays on while a
                // partial send or queued messages remain, otherwise only OP_READ is kept, so an
                // idle socket does not keep waking the selector as writable.
                if (selectionKey != null && selectionKey.isValid()) {
                    if (selectionKeyInfo.readBufferSize == 258) {
                        selectionKey.interestOps(SelectionKey.OP_WRITE
                                | SelectionKey.OP_READ);
                    } else if (hasPendingMessages(selectionKey)) {
                        selectionKey.interestOps(SelectionKey.OP_WRITE
                                | SelectionKey.OP_READ);
                    } else {
                        selectionKey.interestOps(SelectionKey.OP_READ);
                    }
                }
            } else {
                result = false;
            }

        } catch (NullPointerException e) {
            // Same rule as finishConnect: a still-valid key returns false so run() closes it, and
            // an invalid one returns true.
            if (selectionKey != null && selectionKey.isValid()) {
                return false;
            }
            return true;
        }
        return result;
    }

    /**
     * @param ip current ip
     * @return true if reachable, or if ip is empty
     */
    private static boolean isReachable2(String ip) {
        // A null or empty IP counts as reachable, so a peer without an IP never adds to
        // disconnectCount.
        boolean isReachable = true;
        if (ip != null && ip.length() > 0) {
            isReachable = isReachableByArp(ip);
            TransferLog.logInfo("isReachable", "[hadDisConnected] ips  " + ip + "  isReachable    " + isReachable);
        } else {
            TransferLog.logInfo("isReachable", "[hadDisConnected] [else] ");
        }
        return isReachable;
    }

    /**
     * 在ARP表中查找指定IP并检测其是否可达
     *
     * @param ip current ip
     * @return true if found and reachable
     */
    private static boolean isReachableByArp(String ip) {
        // 保存远程连接过的IP地址
        ArrayList<String> ips = new ArrayList<String>();
        // Reads the kernel ARP table at /proc/net/arp and, at the first row whose first column
        // equals ip ignoring case, returns InetAddress.isReachable with a 1000 ms timeout. A
        // missing row, an unreadable file or any exception returns false, so an address absent
        // from the table counts as unreachable.
        String tmp="";
        try {
            // 从文件/proc/net/arp中读取信息分解IP地址，并保存到相应的ips
            BufferedReader arpreader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = arpreader.readLine()) != null) {
                // Columns are separated by runs of spaces; rows with fewer than 4 fields are
                // skipped, and the first field is taken as the IP.
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    tmp = splitted[0];
                    ips.add(tmp);
                    // 找到目标IP后检测其是否可达
                    if (null != tmp && tmp.length() > 0 && ip.equalsIgnoreCase(tmp)) {
                        try {
                            InetAddress addr = InetAddress.getByName(splitted[0]);
                            boolean isReachable = addr.isReachable(1000);
                            TransferLog.logInfo("isReachable", "[hadDisConnected] ips  " + ip + "  had It    " + isReachable);
                            return isReachable;
                        } catch (Exception result) {
                            TransferLog.logInfo("isReachable", "[getConnectedHotIP] Exception" + "IP IS  " + tmp +  "  result  :" + result);
                            return false;
                        }
                    }
                }
            }
        } catch (Exception result) {
            TransferLog.logInfo("isReachable", "[getConnectedHotIP] Exception" + "IP IS  " + "  result  :" + result);
        }
        return false;
    }

    // 关闭当前通道
    private void closeChannelSafely(SelectionKey selectionKey) throws IOException {
        // Does nothing for a null or already invalid key, so a second call returns at once. It
        // removes the peer from registerInfoKeys, nulls the key's three buffers so later use of
        // this state ends in the NullPointerException handlers, flushes and closes the socket, and
        // cancels the key. The key's entries in registeredKeys and pendingMessages stay; the
        // isValid checks elsewhere ignore them.
        if (selectionKey == null || !selectionKey.isValid()) {
            return;
        }
        SDKLog.debug("closeChannelSafely - 安全关闭SocketChannel.");
        // 删除MessageChannel对应的用户信息
        TransferState selectionKeyInfo = (TransferState) selectionKey
                .attachment();
        if (selectionKeyInfo.user != null) {
            registerInfoKeys.remove(selectionKeyInfo.user.uni_id);
        }

        selectionKeyInfo.readBuffer = null;
        selectionKeyInfo.writeBuffer = null;
        selectionKeyInfo.dataBuffer = null;

        try {
            SocketChannel socket = (SocketChannel) selectionKey.channel();
            if (socket.socket().isConnected()) {
                socket.socket().getOutputStream().flush();
                socket.socket().close();
            }
            socket.close();
            selectionKey.cancel();
        } catch (Throwable t) {
            // If any close step throws, closeChannelForce closes socket and channel without
            // flushing; closing the channel also cancels its keys in the NIO library.
            closeChannelForce(selectionKey);
            t.printStackTrace();
        }
    }

    // 关闭当前通道
    private void closeChannelForce(SelectionKey selectionKey) {
        // Fallback without flush or explicit cancel; its own errors are only logged.
        SocketChannel socket = (SocketChannel) selectionKey.channel();
        if (socket != null) {
            try {
                socket.socket().close();
                socket.close();
            } catch (Throwable t) {
                SDKLog.debug(Log.getStackTraceString(t));
            }
        }
    }

    // 发送退出指令
    private void sendQuit(SelectionKey selectionKey) throws ClosedChannelException {
        // Invalid keys are skipped so shutdown can call this on every key in the set.
        if (selectionKey == null || !selectionKey.isValid()) {
            return;
        }
        // 通知对方退出程序，对方在收到NIO_COMMAND_QUIT_NORMAL后需要反馈NIO_COMMAND_QUIT_NORMAL_OK
        enqueueMessage(selectionKey, NioMessageUtil.createCommandMessage(localUser, null, NioMessageUtil.NIO_COMMAND_QUIT_NORMAL));
        SDKLog.info("发送消息 －－－ NIO_COMMAND_QUIT_NORMAL");
    }

    public boolean hasPendingMessages(SelectionKey selectionKey) {

        // True only for a valid key with at least one queued message; a cancelled key's leftover
        // queue reads as empty.
        synchronized ("MESSAGE_LIST") {

            boolean result = false;
            if (selectionKey != null && selectionKey.isValid()) {
                if (pendingMessages.get(selectionKey) != null) {
                    if (pendingMessages.get(selectionKey).size() > 0)
                        result = true;
                }
            }
            return result;
        }
    }

    // 消息出列
    public NioMessage pollMessage(SelectionKey selectionKey) {

        // Returns the head of the key's queue, or null for an empty queue or an invalid key;
        // messages leave in the order enqueueMessage added them.
        synchronized ("MESSAGE_LIST") {
            NioMessage message = null;
            if (selectionKey != null && selectionKey.isValid()) {
                if (pendingMessages.get(selectionKey) != null) {
                    if (pendingMessages.get(selectionKey).size() > 0)
                        message = pendingMessages.get(selectionKey).poll();
                }
            }
            return message;
        }
    }

    // 向指定client发送消息
    public boolean sendToUser(NioMessage message) throws ClosedChannelException {

        // Finds the key for message.toUser by uni_id: registerInfoKeys first, then registeredKeys.
        // If neither holds a valid key and registeredKeys has exactly one entry, that entry is
        // used whoever it belongs to. Returns true when the message was queued and false when no
        // valid key was found; message.toUser must not be null.
        synchronized ("MESSAGE_LIST") {
            boolean result = false;
            SelectionKey selectionKey = registerInfoKeys.get(message.toUser.uni_id);
            if (selectionKey != null && selectionKey.isValid()) {
                result = enqueueMessage(selectionKey, message);
            } else {
                selectionKey = registeredKeys.get(message.toUser.uni_id);
                if (selectionKey != null && selectionKey.isValid()) {
                    result = enqueueMessage(selectionKey, message);
                } else {
                    // 如果消息通道中只存在唯一一个客户端，则该客户端消息不区分，只要接收到消息就接受
                    if (registeredKeys.size() == 1) {
                        selectionKey = registeredKeys.values().iterator().next();
                    }
                    if (selectionKey != null && selectionKey.isValid()) {
                        result = enqueueMessage(selectionKey, message);
                    }
                }
            }
            return result;
        }
    }

    // 通过registeredKeys中的通道发送消息
    private boolean sendToClientUser(NioMessage message) throws ClosedChannelException {

        // Looks only in registeredKeys, with no fallback; false when the peer has no valid key
        // there.
        synchronized ("MESSAGE_LIST") {
            boolean result = false;
            SelectionKey selectionKey = registeredKeys.get(message.toUser.uni_id);
            if (selectionKey != null && selectionKey.isValid()) {
                result = enqueueMessage(selectionKey, message);
            }
            return result;
        }
    }

    // 通过registerInfoKeys中的通道发送消息
    private boolean sendToServerUser(NioMessage message) throws ClosedChannelException {

        // Looks only in registerInfoKeys, with no fallback; false when the peer has no valid key
        // there.
        synchronized ("MESSAGE_LIST") {
            boolean result = false;
            SelectionKey selectionKey = registerInfoKeys.get(message.toUser.uni_id);
            if (selectionKey != null && selectionKey.isValid()) {
                result = enqueueMessage(selectionKey, message);
            }
            return result;
        }
    }

    // 消息进列
    private boolean enqueueMessage(SelectionKey selectionKey, NioMessage message) throws ClosedChannelException {

        // Appends the message to the key's FIFO, creating the queue on first use, then sets
        // OP_WRITE|OP_READ so writeChannel runs on the next writable event. The selector is woken
        // first so the new interest set takes effect without waiting out selectTimeout. For a null
        // or invalid key the message is dropped and false returned.
        synchronized ("MESSAGE_LIST") {
            boolean result = false;
            if (selectionKey != null && selectionKey.isValid()) {
                LinkedList<NioMessage> messages = pendingMessages.get(selectionKey);
                if (messages == null) {
                    messages = new LinkedList<NioMessage>();
                    messages.offer(message);
                    pendingMessages.put(selectionKey, messages);
                } else {
                    messages.offer(message);
                }

                boolean oldSelectable = selectable;
                selectable = false;
                selector.wakeup();
                selectionKey.interestOps(SelectionKey.OP_WRITE
                        | SelectionKey.OP_READ);
                selectable = oldSelectable;
                result = true;
            }
            return result;
        }
    }

    // –––––––––––––––––––––––––––––––––––––接收操作————————————————————————————–

    public class ReceiveSession {
        /**
         * Files offered in one receive session; the list object is shared with the caller, so
         * state changes made here are seen there too.
         */
        public List<NioFileInfo> fileList;
        /**
         * The sending peer's uni_id, matched by findSessionByFile and cancelUserFiles.
         */
        public long userId;
        public String label;
    }

    // –––––––––––––––––––––––––––––––––––接收文件列表管理———————————————————————–

    // 保存接收文件列表
    public void addReceiveFileList(long sessionID, NioUserInfo fromUser,
                                   List<NioFileInfo> receiveFileList, String label) {

        // Installs a new session for sessionID, replacing any earlier one with that ID, and resets
        // transferCount. receiveFileList must not be null, since its size is logged before any
        // check. The list is stored as given, so the state changes made by requestNextFile and the
        // cancel methods happen on the caller's list.
        if (fromUser == null) {
            return;
        }

        SDKLog.info("addReceiveFileList - 添加接收文件List，数量：" + receiveFileList.size()
                + " - sessionID: " + sessionID);

        synchronized ("RECEIVE_FILE_LIST") {
            ReceiveSession session = receiveSessions.get(sessionID);
            // 当前session正在存在，则移除掉
            if (session != null) {
                receiveSessions.remove(sessionID);
            }
            session = new ReceiveSession();
            session.userId = fromUser.uni_id;
            session.fileList = receiveFileList;
            session.label = label;
            receiveSessions.put(sessionID, session);

            transferCount = 0;
        }
    }

    // 请求传送一个新文件
    public boolean requestNextFile(long sessionID, NioUserInfo targetUserID)
            throws IOException {

        // Needs an existing session for sessionID; a missing one throws NullPointerException.
        // Holds "RECEIVE_FILE_LIST" and takes "MESSAGE_LIST" inside sendToUser, so code that takes
        // both locks must take them in that order.
        synchronized ("RECEIVE_FILE_LIST") {
            List<NioFileInfo> fileList = receiveSessions.get(sessionID).fileList;
            if (fileList != null) {
                // Files in state 16 or 19 are counted for the log line only.
                int count = 0;
                for (NioFileInfo fi : fileList) {
                    if (fi.fileState == 16
                            || fi.fileState == 19) {
                        count ++;
                    }
                }
                SDKLog.debug("开始申请下一个文件, 总共需要传输: " + fileList.size()
                        + "***" + count + " - 当前已经传输："
                        + transferCount + " - targetUserID: " + targetUserID);

                NioFileInfo fileInfo = null;
                boolean hasNewRequest = false;
                // The first file in state 16 moves to 17 and is requested. Example: states [17,
                // 16, 19, 16] log a count of 3, and the second file is picked and becomes 17.
                for (NioFileInfo fi : fileList) {
                    if (fi.fileState == 16) {
                        hasNewRequest = true;
                        fi.fileState = 17;
                        fileInfo = fi;
                        break;
                    }
                }

                if (hasNewRequest) {
                    // 选择下一个文件
                    transferCount++;
                    // 创建文件请求消息
                    NioMessage messageFileRquest = NioMessageUtil
                            .createFileCommandMessage(sessionID, localUser,
                                    targetUserID,
                                    NioMessageUtil.NIO_COMMAND_FILE_REQUEST,
                                    fileInfo);
                    // true is returned even when no key was found for targetUserID, since a file
                    // was still moved to 17.
                    if (sendToUser(messageFileRquest)) {
                        SDKLog.debug("添加文件请求消息：" + fileInfo.sendFileName + " - ID: "
                                + fileInfo.fileID);
                    } else {
                        SDKLog.debug("添加文件请求消息失败：" + fileInfo.sendFileName
                                + " - ID: " + fileInfo.fileID);
                    }
                    return true;
                } else {
                    // 全部结束
                    SDKLog.debug("文件传输全部完成，已经不需要发送文件，关闭当前连接");
                    return false;
                }
            } else {
                SDKLog.debug("文件传输全部完成，所有需要接收的文件都已经完成，关闭当前连接");
                return false;
            }
        }
    }

    public NioFileInfo findReceiveFile(long sessionID, long fileID) {

        synchronized ("RECEIVE_FILE_LIST") {

            // Returns the first file with fileID in that session, or null when the session or its
            // list is missing.
            NioFileInfo result = null;
            if (receiveSessions.get(sessionID) != null) {
                List<NioFileInfo> fileList = receiveSessions.get(sessionID).fileList;
                if (fileList != null) {
                    for (NioFileInfo fi : fileList) {
                        if (fi.fileID == fileID) {
                            result = fi;
                            break;
                        }
                    }
                }
            }
            return result;
        }
    }

    public long findSessionByFile(long userID, long fileID) {

        synchronized ("RECEIVE_FILE_LIST") {

            // Searches only sessions whose userId matches, in HashMap order, stopping at the first
            // hit; 0 is returned when none holds fileID.
            long sessionID = 0;
            boolean done = false;
            Iterator<Long> keys = receiveSessions.keySet().iterator();
            while (keys.hasNext() && !done) {
                long key = keys.next();
                ReceiveSession session = receiveSessions.get(key);
                if (session != null && session.userId == userID) {
                    List<NioFileInfo> fileList = session.fileList;
                    if (fileList != null) {
                        for (NioFileInfo fi : fileList) {
                            if (fi.fileID == fileID) {
                                sessionID = key;
                                done = true;
                                break;
                            }
                        }
                    }
                }
            }

            return sessionID;
        }
    }

    public boolean cancelReceiveFile(long sessionID, long userID, long fileID) {

        synchronized ("RECEIVE_FILE_LIST") {

            // Moves the file to state 19 whatever state it was in; the nested lock in
            // findReceiveFile is fine because Java monitors are reentrant.
            NioFileInfo fi = findReceiveFile(sessionID, fileID);
            if (fi != null) {
                SDKLog.debug(" -- cancelReceiveOneFile -- find file in receive list. sessionID: "
                        + sessionID + " - fileID" + fileID);
                fi.fileState = 19;
                return true;
            }
        }
        return false;
    }

    public boolean cancelReceiveOneFile(long userID, long fileID) {

        synchronized ("RECEIVE_FILE_LIST") {

            // When no session matches, sessionID is 0, and the lookup in cancelReceiveFile finds
            // nothing unless a session 0 exists.
            long sessionID = findSessionByFile(userID, fileID);
            return cancelReceiveFile(sessionID, userID, fileID);
        }
    }

    public void markSessionCancelled(long sessionID) {

        // Only files still in state 16 move to 19; files already requested or finished keep their
        // state, so requestNextFile finds nothing more to ask for in this session.
        synchronized ("RECEIVE_FILE_LIST") {
            if (receiveSessions.get(sessionID) != null) {
                List<NioFileInfo> fileList = receiveSessions.get(sessionID).fileList;
                if (fileList != null) {
                    for (NioFileInfo fi : fileList) {
                        if (fi.fileState == 16) {
                            fi.fileState = 19;
                        }
                    }
                }
            }
        }
    }

    public void cancelUserFiles(NioUserInfo userInfo) {

        synchronized ("RECEIVE_FILE_LIST") {
            // markSessionCancelled changes file states only, not the map, so this key iterator
            // stays valid; userInfo must not be null.
            Iterator<Long> keys = receiveSessions.keySet().iterator();
            while (keys.hasNext()) {
                long key = keys.next();
                ReceiveSession session = receiveSessions.get(key);
                if (session.userId == userInfo.uni_id) {
                    markSessionCancelled(key);
                }
            }
        }
    }
}
