/*
 * Gives a touching Creature 25 health and flags it with 0x4000000, then unregisters the
 * Health25Pickup, clears its 0x800 flag and sets its countdown to 25000.
 */
package unnamed;

public class Health25Handler implements PairListener {

    public void onPair(Actor pickup, Actor other) {
        if (other instanceof Creature) {
            ((Creature)other).health += 25;
            other.flags |= 0x4000000;
            pickup.unregister();
            pickup.flags &= ~0x800;
            ((Health25Pickup)pickup).countdown = 25000;
        }
    }
}
