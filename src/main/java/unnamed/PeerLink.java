/*
 * Server-side state of one client. It starts as a pending link and becomes a unit's message sink.
 * tryRead waits for the join packet, which is byte 2 followed by a class byte and a UTF name, and
 * sets ready. After that, acceptEvent drains every pending packet each tick: it applies input
 * records (type 1) and sets clientReady on type 4, which broadcastState answers with a full state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class PeerLink
  implements MessageSink
{
  public boolean ready;
  public int playerClass;
  public String playerName;
  public NetConnection link;
  public boolean clientReady;
  public boolean handshaken;
  /**
   * Time of the last received packet, starting at construction; it drives the timeouts.
   */
  private long lastActivity;

  public PeerLink(NetConnection paramNetConnection)
  {
    this.link = paramNetConnection;
    this.ready = false;
    this.handshaken = false;
    this.clientReady = false;
    this.lastActivity = System.currentTimeMillis();
  }

  public boolean tryRead()
  {
    byte[] arrayOfByte;
    // A pending link is dropped after 20 s without a packet.
    if (this.lastActivity + 20000L < System.currentTimeMillis()) {
      close();
      return false;
    }
    try {
      arrayOfByte = this.link.read();
      if (arrayOfByte == null) {
        // null means nothing has arrived yet, not failure.
        return true;
      }
      this.lastActivity = System.currentTimeMillis();
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
      DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
      if (localDataInputStream.readByte() != 2) {
        close();
        return false;
      }
      readHeader(localDataInputStream);
      localDataInputStream.close();
      localByteArrayInputStream = null;
      localDataInputStream = null;
      return true;
    } catch (Exception localException) {
      close();
    }return false;
  }

  public boolean acceptEvent(Creature paramCreature, int paramInt)
  {
    byte[] arrayOfByte;
    // Silence limit is 60 s until handshaken, then 20 s.
    if (((this.handshaken) && (this.lastActivity + 20000L < System.currentTimeMillis())) || ((!this.handshaken) && (this.lastActivity + 60000L < System.currentTimeMillis())))
    {
      close();
      return false;
    }
    try {
      arrayOfByte = this.link.read();
      while (arrayOfByte != null) {
        this.lastActivity = System.currentTimeMillis();
        ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
        DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
        // A packet may hold several records back to back. Any unknown type byte drops the whole
        // link, and the caller then removes the unit.
        while (localDataInputStream.available() != 0)
          switch (localDataInputStream.readByte()) {
          case 1:
            applyKeyState(paramCreature, localDataInputStream);
            break;
          case 4:
            this.clientReady = true;
            break;
          default:
            this.link.close();
            return false;
          }
        localDataInputStream.close();
        localByteArrayInputStream = null;
        localDataInputStream = null;
        arrayOfByte = this.link.read();
      }
      return true;
    }
    catch (Exception localException) {
      close();
    }
    return false;
  }

  /**
   * Reads four ints: step, tick, input flags and elapsed time. Input older than the unit's
   * stepIndex clears its flags instead of applying them. Elapsed is clamped so that 0 becomes 1
   * before onTick, which means the client's reported time advances its unit.
   */
  private void applyKeyState(Creature paramCreature, DataInputStream paramDataInputStream) throws Exception {
    int i = paramDataInputStream.readInt();
    paramCreature.currentTick = paramDataInputStream.readInt();
    int j = paramDataInputStream.readInt();
    int k = paramDataInputStream.readInt();
    if (k < 1) k = 1;
    if (i < paramCreature.stepIndex)
      paramCreature.world.spawner.clearFlags(paramCreature);
    else
      paramCreature.applyInputFlags(j);
    paramCreature.onTick(k);
  }

  public void readHeader(DataInputStream paramDataInputStream) throws Exception {
    this.playerClass = paramDataInputStream.readByte();
    this.playerName = paramDataInputStream.readUTF();
    this.ready = true;
  }

  /**
   * Returns false only when the write throws; a null link counts as success.
   */
  public boolean onMessage(byte[] paramArrayOfByte)
  {
    try {
      if (this.link != null)
        this.link.write(paramArrayOfByte);
      return true;
    }
    catch (Exception localException) {
    }
    return false;
  }

  public void close()
  {
    try {
      if (this.link != null)
        this.link.close();
    }
    catch (Exception localException) {
    }
  }
}
