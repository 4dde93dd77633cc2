/*
 * A background thread that fills a FIFO queue with whole packets read from a NetConnection, while
 * readPacket takes them out on another thread. Both sides lock on the same object, so queue
 * changes never interleave. readPacket returns the oldest packet, or null when none is waiting,
 * and throws once the connection is closed. Each packet is a readInt length followed by that many
 * body bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class PacketReader extends Thread {
    public boolean stopped;
    public Vector packets;
    public NetConnection connection;
    public Object lock;

    public PacketReader(NetConnection connection) {
        this.connection = connection;
        lock = new Object();
        packets = new Vector();
        stopped = false;
    }

    public byte[] readPacket() throws Exception {
        byte[] bs = null;
        synchronized (lock) {
            // Throws once the connection reports closed, even if packets are still waiting in the
            // queue.
            if (connection.isClosed())
                throw new Exception("bidirectional connection: read b[]: connection is closed");
            if (packets.size() != 0) {
                bs = (byte[]) packets.elementAt(0);
                packets.removeElementAt(0);
            }
        }
        return bs;
    }

    // Reads length-prefixed packets until stopped; closes the connection on any failure.
    public void run() {
        // 10 is Thread.MAX_PRIORITY, so incoming data is drained ahead of normal-priority threads.
        setPriority(10);
        try {
            do {
                // stopped is checked only between packets, so a readInt that is blocked still
                // waits for data or a failure.
                if (stopped) break;
                int readInt = connection.input.readInt();
                if (readInt < 0)
                    throw new Exception("bidirectional connection: read b[]: invalid length");
                byte[] bs = readBody(readInt);
                synchronized (lock) {
                    packets.addElement(bs);
                }
            } while (true);
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception closeError) {
            }
        }
    }

    private byte[] readBody(int length) throws Exception {
        // The buffer is capped at 4096 bytes. A length of 0 skips the loop and queues an empty
        // array.
        byte[] chunk = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked for, so the loop adds up partial reads. For a
            // length of 10000, it keeps reading up to 4096 bytes at a time until remaining reaches
            // 0.
            int n = connection.input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new Exception("bidirectional connection: read b[]: end of stream");
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
