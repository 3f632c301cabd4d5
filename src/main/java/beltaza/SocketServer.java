/*
 * Abstract base that holds a server socket and the thread serving it.
 */
package beltaza;

import java.net.ServerSocket;

public abstract class SocketServer {
    private Thread serverThread;
    private ServerSocket serverSocket;

    public void stop() {
        try {
            // The socket is closed before the join so that a blocked accept throws and the thread
            // can end; errors are only printed.
            serverSocket.close();
            serverThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
