package unnamed;

public class PointsBonusHandler implements PairListener {

    public void onPair(Actor pickup, Actor other) {
        if (other instanceof Creature) {
            ((Creature)other).health += 10;
            other.flags |= 0x4000000;
            pickup.unregister();
            pickup.flags &= ~0x800;
            ((Pickup2)pickup).countdown = 25000;
        }
    }
}
