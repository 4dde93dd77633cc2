/*
 * Bundles an open socket with the NetConnection session built on it, so both travel together.
 */
package unnamed;

import javax.microedition.io.SocketConnection;

public class ConnectionPair {
    public NetConnection session;
    public SocketConnection socket;

    public ConnectionPair(SocketConnection socket, NetConnection session) {
        this.socket = socket;
        this.session = session;
    }
}
