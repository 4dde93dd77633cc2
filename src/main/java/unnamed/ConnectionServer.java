/*
 * Runs a background thread that accepts socket connections and hands each one out as a
 * NetConnection. open() binds the server socket and starts the thread, run() accepts in a loop and
 * queues each connection, and takeClient() removes queued connections oldest first. Each accepted
 * socket is also kept with its session in a pending list, so the socket can be closed once its
 * session closes. stopListening() ends the loop by closing the server socket, and run() then
 * closes everything it still holds.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class ConnectionServer extends Thread {
    private int port;
    private boolean closed = false;
    
    private Vector clients;
    private Vector pending;
    private Object lock;
    
    private ServerSocketConnection serverSocket;
    
    public ConnectionServer(int port) {
        this.port = port;
        pending = new Vector();
        clients = new Vector();
        lock = new Object();      
    }

    /**
     * Binds the server socket while holding FallenMidlet.lock and returns its address as
     * "host:port". It returns null if opening fails. The accept thread is started only after a
     * successful bind.
     */
    public String open()
    {
        String address;
        try {
            synchronized (FallenMidlet.lock) {
 		    if (port < 0 || port > 0xFFFF)
                serverSocket = (ServerSocketConnection) Connector.open("socket://:");
            else
                serverSocket = (ServerSocketConnection) Connector.open("socket://:" + port);
                    
        	address = serverSocket.getLocalAddress() + ":" + serverSocket.getLocalPort();
        }
    }catch(Exception e) {
         return null;
    }  
        start();
        return address;

    } 
    
    /**
     * Closing the server socket makes a blocked acceptAndOpen() throw, so run() leaves its loop
     * even while it is waiting.
     */
    public void stopListening() {
        closed = true;
        try {
	    if (serverSocket != null)
                ((Connection) serverSocket).close();
        } catch (Exception e) {}
    }
    
    /**
     * Scans the pending list and drops each pair whose session is closed, closing that pair's
     * socket as well.
     */
    public void pruneClients() {
        for (int i = 0; i < pending.size(); i++) {
            ConnectionPair pair = (ConnectionPair)pending.elementAt(i);
            
            if (pair.session.isClosed()) {        
                try { ((Connection) pair.socket).close(); } catch (Exception e) {};
                // Removing an element shifts the later ones down, so i steps back to recheck the
                // same index. For example, with [closedA, B], A is removed at index 0, i becomes
                // -1 and then 0, and B is checked next.
                pending.removeElementAt(i);
                i--;
            }
        }
    }
    
    public void run() {
        try {
            while (!closed)
            {
                    pruneClients();
                    // Blocks until a client connects. Closed pairs are pruned before each wait, so
                    // they are only cleared when a new connection arrives.
                    SocketConnection socket = (SocketConnection) ((StreamConnectionNotifier) serverSocket).acceptAndOpen();
                	socket.setSocketOption(SocketConnection.DELAY, 0);
                	socket.setSocketOption(SocketConnection.LINGER, 0);
                	socket.setSocketOption(SocketConnection.KEEPALIVE, 0);
 	                socket.setSocketOption(SocketConnection.RCVBUF, 4096);
	                socket.setSocketOption(SocketConnection.SNDBUF, 4096);

                    DataInputStream input = ((InputConnection) socket).openDataInputStream();
                    DataOutputStream output = ((OutputConnection) socket).openDataOutputStream();
                    
                    NetConnection connection = new NetConnection(input, output);                    
                    
                    // The connection is added to both lists under the lock, and notify() wakes one
                    // thread waiting on the lock for a new client.
                    synchronized (lock) {
                        clients.addElement(connection);
                        pending.addElement(new ConnectionPair(socket, connection));

                        lock.notify();
                    }
                  }
            }  
        catch (Exception e){}
                
        // Any exception, including the one caused by stopListening(), ends the loop. A final
        // notify() wakes a waiter, and then all queued clients and pending sessions and sockets
        // are closed.
        synchronized (lock) {
            lock.notify();
        }
        
       int i;  
      for (      i= 0; i < clients.size(); i++) {
            NetConnection connection = (NetConnection)clients.elementAt(i);
            try {connection.close();} catch (Exception e) {};
          }

        for (i = 0; i < pending.size(); i++) {
            ConnectionPair pair = (ConnectionPair)pending.elementAt(i);
            try { pair.session.close(); } catch (Exception e) {}
            try { ((Connection) pair.socket).close(); } catch (Exception e) {}
        }
    }
    
    /**
     * Returns null when no client is queued. Otherwise it removes and returns the oldest accepted
     * connection.
     */
    public NetConnection takeClient() {
        NetConnection connection = null;
        
        if (clients.size() == 0)
            return null;
        
        synchronized (lock) {
            connection = (NetConnection)clients.elementAt(0);
            clients.removeElementAt(0);
            lock.notify();
        }
        
        return connection;
    }
}
