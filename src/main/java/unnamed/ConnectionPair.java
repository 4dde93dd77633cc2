package unnamed;

import javax.microedition.io.SocketConnection;

public class ConnectionPair {
    public Socket session;
    public SocketConnection socket;

    public ConnectionPair(SocketConnection socket, Socket session) {
        this.socket = socket;
        this.session = session;
    }
}
