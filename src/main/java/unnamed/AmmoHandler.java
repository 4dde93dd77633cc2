package unnamed;

/** Adds 25 shots to the creature that picks this up, up to its cap. */
public class AmmoHandler implements PairListener {
   public void onPair(Actor missile, Actor target) {
      if (target instanceof Creature) {
         ((Creature)target).ammo2 += 25;
         if (((Creature)target).ammo2 > ((Creature)target).maxAmmo2)
            ((Creature)target).ammo2 = ((Creature)target).maxAmmo2;
         target.flags |= 0x4000000;
         missile.unregister();
         missile.flags &= ~0x800;
         ((AmmoPickup)missile).countdown = 30000;
      }
   }
}
