/*
 * Keeps one process-wide record of the open NIO socket and server-socket channels and of the
 * current acceptor, file session and message channel, so a new start can tear down whatever an
 * earlier run left behind. The register methods add to two static sets, and closeAllChannels
 * closes and removes every non-null entry, then drops the three component references. Every method
 * locks on the class object, so registration and teardown never interleave.
 */
package beltaza;

import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;

import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ChannelRegistry {
    /**
     * Static references to the live components, written only through the setters and cleared by
     * closeAllChannels; nothing in this class reads them.
     */
    private static NioAcceptor selector;
    private static NioFileChannel fileSessionRef;
    private static MessageChannel messageChannelRef;
    /**
     * A HashSet ignores a channel registered twice, so each one is closed once; a null entry is
     * kept in the set and skipped on close.
     */
    private static Set<SocketChannel> socketChannels = new HashSet<SocketChannel>();
    private static Set<ServerSocketChannel> serverChannels = new HashSet<ServerSocketChannel>();

    public static void registerSocket(SocketChannel socket){
        synchronized (ChannelRegistry.class) {
            if(socketChannels!=null)
                 socketChannels.add(socket);
        }
    }

    public static void registerServerSocket(ServerSocketChannel serverSocket){
        synchronized (ChannelRegistry.class) {
            if(serverChannels!=null)
                serverChannels.add(serverSocket);
        }
    }

    public static void setSelector(NioAcceptor registerClient){
        synchronized (ChannelRegistry.class) {
            selector = registerClient;
        }
    }

    public static void setFileSession(NioFileChannel fileSession){
        synchronized (ChannelRegistry.class) {
            fileSessionRef = fileSession;
        }
    }

    public static void setMessageChannel(MessageChannel messageChannel){
        synchronized (ChannelRegistry.class) {
            messageChannelRef = messageChannel;
        }
    }

    /**
     * 关闭服务器端端口监听
     */
    public static void closeAllChannels(){

        synchronized (ChannelRegistry.class) {
            //关闭所有socket连接
            for(Iterator<SocketChannel> it = socketChannels.iterator(); it.hasNext(); ) {
                SocketChannel channel = it.next();
                if(channel!=null) {
                	closeSocket(channel);
                    it.remove();
                }
            }
            //关闭所有serversocket端口
            for(Iterator<ServerSocketChannel> it = serverChannels.iterator(); it.hasNext(); ) {
                ServerSocketChannel serverChannel = it.next();
                if(serverChannel!=null) {
                	closeServerSocket(serverChannel);
                    it.remove();
                }
            }

            if(selector != null) {
                selector = null;
            }
            if(fileSessionRef != null) {
                fileSessionRef=null;
            }
            if(messageChannelRef != null) {
                messageChannelRef = null;
            }
        }
    }

	/**
	 * Closes the channel's socket, and if that throws, tries the same close once more; only a
	 * second failure is logged, and nothing is thrown back to the caller.
	 */
	private static void closeSocket(SocketChannel channel) {
		if(channel!=null) {
	        try {
	            channel.socket().close();
	        } catch (Throwable e) {
	        	try {
		            channel.socket().close();
	        	}catch(Throwable t) {
	    	        SDKLog.error(Log.getStackTraceString(t));
	        	}
	        }
		}	
	}
	
	private static void closeServerSocket(ServerSocketChannel channel) {
		if(channel!=null) {
	        try {
	            channel.socket().close();
	        } catch (Throwable e) {
	        	try {
		            channel.socket().close();
	        	}catch(Throwable t) {
	    	        SDKLog.error(Log.getStackTraceString(t));
	        	}
	        }
		}	
	}
}
