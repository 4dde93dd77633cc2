/*
 * Actor subclass holding a slot, a flag and a linked actor.
 */
package unnamed;

public abstract class Link extends Actor {

    public byte slot = -1;

    public boolean flagged = false;

    public Actor linkedEntity;
}
