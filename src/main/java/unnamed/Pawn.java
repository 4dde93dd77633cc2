/*
 * An Actor subclass whose init, tick and event hooks all do nothing.
 */
package unnamed;

public class Pawn extends Actor {

    public void init(boolean isServer) {
    }

    public void onTick(int delta) {
    }

    public void onEvent(int event) {
    }
}
