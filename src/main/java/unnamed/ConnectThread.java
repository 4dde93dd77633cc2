package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

// this class handles our connection so we don't lock up the graphics while waiting for the connection
public class ConnectThread extends Thread {
    private String host;
    private int retryCount = 0;
    private NetConnection connection = null;

    // when we create the thread we pass in the host to connect to
    public ConnectThread(String h) {
        host = h;
        // start the thread
        start();
    }

    // this stops the thread
    public void requestStop() {
        // set our retry count to the max so no more retries are attempted
        retryCount = 10;
        // this interrupts the sleeps used for waiting between connection attempts
        this.interrupt();
        // attempt to join the thread
        try {
            join();
        } catch (Exception e) {
            // discard joining exceptions
        }
    }
    
    // this makes up to 10 attempts at connecting, waiting 2 seconds between each attempt
    public void run() {
        while(retryCount < 10) {
            try {
                SocketConnection c;
                synchronized (FallenMidlet.lock) {
                    c = (SocketConnection) Connector.open("socket://" + host);
                }
                // no send delay
                c.setSocketOption(SocketConnection.DELAY, 0);
                // extra assignment
                c.setSocketOption(SocketConnection.DELAY, 0);
                c.setSocketOption(SocketConnection.LINGER, 0);
                c.setSocketOption(SocketConnection.KEEPALIVE, 0);
                c.setSocketOption(SocketConnection.RCVBUF, 4096);
                c.setSocketOption(SocketConnection.SNDBUF, 4096);
                // open the streams
                DataInputStream dis = ((InputConnection) c).openDataInputStream();
                DataOutputStream dos = ((OutputConnection) c).openDataOutputStream();
                
                // if everything is kosher to here, we create the connection and set it, causing the thread loop to exit
                connection = new NetConnection(dis, dos);
                break;
            } catch(Exception e){ // any exception means the connection failed so we report it
                FallenMidlet.clientStatus = "connecting\ntry " + retryCount;
                try {
                    // sleep until the next retry or until we're interrupted
                    Thread.sleep(2000);
                } catch(Exception ee){
                    // ignore sleep exceptions
                }
                retryCount++;
            } 
        }
        // report the final status
        if(connection != null){
            FallenMidlet.clientStatus = "connected";
        } else {
            FallenMidlet.clientStatus = "failed to\nconnect";
        }
    }
    
    // returns our connection
    public NetConnection getConnection(){
        return connection;
    }
}
