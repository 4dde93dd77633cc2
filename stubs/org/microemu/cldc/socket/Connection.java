/*
 * Stand-in for MicroEmulator's "socket" protocol handler (same class name, found first on the
 * classpath). MicroEmulator 2.0.4's own handler cannot parse "socket://:" (a server on any free
 * port). This one opens a server on loopback for "socket://:" and "socket://:port", and hands
 * client connections on to MicroEmulator's own SocketConnection.
 */
package org.microemu.cldc.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!org.microemu.cldc.http.Connection.isAllowNetworkConnection()) {
            throw new IOException("No network");
        }
        int colon = name.lastIndexOf(':');
        String host = name.substring("socket://".length(), colon);
        String port = name.substring(colon + 1);
        if (host.length() > 0) {
            return new SocketConnection(host, Integer.parseInt(port));
        }
        return new LoopbackServer(port.length() == 0 ? 0 : Integer.parseInt(port));
    }

    public void close() throws IOException {
    }

    static class LoopbackServer implements ServerSocketConnection {
        private final ServerSocket serverSocket;

        LoopbackServer(int port) throws IOException {
            serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        }

        public String getLocalAddress() {
            return serverSocket.getInetAddress().getHostAddress();
        }

        public int getLocalPort() {
            return serverSocket.getLocalPort();
        }

        public StreamConnection acceptAndOpen() throws IOException {
            return new SocketConnection(serverSocket.accept());
        }

        public void close() throws IOException {
            serverSocket.close();
        }
    }
}
