/*
 * Wraps a pair of data streams with a writer thread and a reader thread, both started in the
 * constructor. read and write forward to those threads and refuse to run once closed. close shuts
 * both streams, signals and interrupts both threads, and waits for them to end.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class NetConnection {

    public DataInputStream input;
    public DataOutputStream output;
    private boolean closed;
    private PacketWriter writer;
    private PacketReader reader;

    /**
     * Both threads are running before closed is set to false. They receive this object, so they
     * can reach the streams as soon as they start.
     */
    public NetConnection(DataInputStream input, DataOutputStream output) {
        this.input = input;
        this.output = output;
        this.writer = new PacketWriter(this);
        this.writer.start();
        this.reader = new PacketReader(this);
        this.reader.start();
        closed = false;
    }

    /**
     * Returns whatever the reader thread's readPacket hands back. It blocks or fails according to
     * that method.
     */
    public byte[] read()
        throws Exception {
        if (closed) {
            throw new Exception("read: connection is closed");
        }
        return reader.readPacket();
    }

    public void write(byte[] data)
        throws Exception {
        if (closed) {
            throw new Exception("write: connection is closed");
        }
        writer.send(data);
    }

    /**
     * Stream close errors are ignored so the threads are still stopped. The joins make close wait
     * until both threads have exited, and a second call throws instead.
     */
    public void close()
        throws Exception {
        if (closed) {
            throw new Exception("connection already closed");
        }
        try {
            input.close();
        } catch (Exception e) {
        }
        try {
            output.close();
        } catch (Exception e) {
        }
        closed = true;
        writer.stopped = true;
        reader.stopped = true;
        writer.interrupt();
        reader.interrupt();
        writer.join();
        reader.join();
    }

    public boolean isClosed() {
        return closed;
    }
}
