package unnamed;

/** Adds 25 shots to the creature that picks this up, up to its cap. */
public class AmmoHandler implements PairListener {
   public void onPair(Actor missile, Actor target) {
      if (target instanceof Creature) {
         ((Creature)target).lastAnim += 25;
         if (((Creature)target).lastAnim > ((Creature)target).xpReward)
            ((Creature)target).lastAnim = ((Creature)target).xpReward;
         target.flags |= 0x4000000;
         missile.unregister();
         missile.flags &= ~0x800;
         ((AmmoPickup)missile).countdown = 30000;
      }
   }
}
