package unnamed;

/** Adds 5 missiles to the creature that picks this up, up to its cap. */
public class MissileHandler implements PairListener {
   public void onPair(Actor missile, Actor target) {
      if (target instanceof Creature) {
         ((Creature)target).ammo1 += 5;
         if (((Creature)target).ammo1 > ((Creature)target).maxAmmo1)
            ((Creature)target).ammo1 = ((Creature)target).maxAmmo1;
         target.flags |= 0x4000000;
         missile.unregister();
         missile.flags &= ~0x800;
         ((MissilePickup)missile).countdown = 30000;
      }
   }
}
