/*
 * Gives a touching Creature 10 health and flags it with 0x4000000, then unregisters the
 * Health10Pickup, clears its 0x800 flag and sets its countdown to 25000.
 */
package unnamed;

public class Health10Handler implements PairListener {

    public void onPair(Actor pickup, Actor other) {
        if (other instanceof Creature) {
            ((Creature)other).health += 10;
            other.flags |= 0x4000000;
            pickup.unregister();
            pickup.flags &= ~0x800;
            ((Health10Pickup)pickup).countdown = 25000;
        }
    }
}
