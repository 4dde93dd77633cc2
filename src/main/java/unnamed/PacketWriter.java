/*
 * Background thread that sends queued byte arrays over one connection, each framed as a four-byte
 * length followed by the bytes. send appends under lock and notifies, and run waits on the same
 * lock, then drains the queue in order, flushing after each packet.
 */
package unnamed;

import java.util.Vector;

public class PacketWriter extends Thread
{
  public NetConnection connection;
  public Vector queue;
  public boolean stopped;
  public Object lock;

  public PacketWriter(NetConnection paramNetConnection)
  {
    this.connection = paramNetConnection;
    this.lock = new Object();
    this.queue = new Vector();
    this.stopped = false;
  }

  public void send(byte[] paramArrayOfByte)
    throws Exception
  {
    synchronized (this.lock) {
      // send throws once the connection is closed, so callers find out the link is gone.
      if (this.connection.isClosed()) {
        throw new Exception("bidirectional connection: write b[]: connection is closed");
      }
      this.queue.addElement(paramArrayOfByte);
      this.lock.notify();
    }
  }

  public void run() {
    // Priority 10 is Thread.MAX_PRIORITY.
    setPriority(10);
    try {
      while (!this.stopped) {
        synchronized (this.lock) {
          if (this.queue.size() == 0) {
            this.lock.wait();
          }
          // A wake with an empty queue closes the connection; a write error also closes it and
          // ends the thread.
          if (this.queue.size() == 0) {
            this.connection.close();
            continue;
          }
          while (this.queue.size() != 0) {
            byte[] arrayOfByte = (byte[])this.queue.elementAt(0);
            this.queue.removeElementAt(0);
            this.connection.output.writeInt(arrayOfByte.length);
            this.connection.output.write(arrayOfByte);
            this.connection.output.flush();
            arrayOfByte = null;
          }
        }
      }
    }
    catch (Exception localException2) {
      try {
        this.connection.close();
      }
      catch (Exception localException)
      {
      }
    }
  }
}
