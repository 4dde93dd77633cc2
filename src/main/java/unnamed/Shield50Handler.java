package unnamed;

/** Adds 50 energy to the creature that picks this up. */
public class Shield50Handler implements PairListener {
   public void onPair(Actor missile, Actor target) {
      if (target instanceof Creature) {
         ((Creature)target).energy += 50;
         target.flags |= 0x4000000;
         missile.unregister();
         missile.flags &= ~0x800;
         ((Shield50Pickup)missile).countdown = 25000;
      }
   }
}
