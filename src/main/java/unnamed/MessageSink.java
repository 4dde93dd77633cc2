/*
 * A callback contract for receiving creature events with a time step and raw byte messages, plus
 * closing.
 */
package unnamed;

public interface MessageSink {
    public abstract boolean acceptEvent(Creature actor, int dt);

    public abstract boolean onMessage(byte[] data);

    public abstract void close();
}
