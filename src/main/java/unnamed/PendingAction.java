/*
 * One input step the client has applied but the server has not yet acknowledged:
 * its key bits, the frame it was sent in and its duration in ms.
 */
package unnamed;

public class PendingAction {
    public int actionFlags;
    public int dueTick;
    public int amount;

    public PendingAction(int actionFlags, int dueTick, int amount) {
        this.actionFlags = actionFlags;
        this.dueTick = dueTick;
        this.amount = amount;
    }
}
