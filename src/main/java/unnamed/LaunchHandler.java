package unnamed;

/** Clears a layer bit on the touched creature and makes it the launcher's owner. */
public class LaunchHandler implements PairListener {
   public void onPair(Actor launcher, Actor target) {
      if (target instanceof Creature) {
         ((Creature)target).layerMask = ((Creature)target).layerMask & 0xfeffffff;
         ((Launcher)launcher).owner = target;
      }
   }
}
