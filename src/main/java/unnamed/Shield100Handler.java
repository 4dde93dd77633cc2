/*
 * Gives a touching Creature 100 energy, flags it, unregisters the Shield100Pickup and sets its
 * countdown to 25000.
 */
package unnamed;

public class Shield100Handler implements PairListener {
	public void onPair(Actor actor1, Actor actor2) {
		if (actor2 instanceof Creature) {
			((Creature)actor2).energy += 100;
			
			actor2.flags |= 0x4000000;
			
			actor1.unregister();
			// (1 << 11) ^ -1 equals ~0x800.
			actor1.flags &= (1 << 11) ^ -1;
			
			((Shield100Pickup)actor1).countdown = 25000;
		}
	}
}
