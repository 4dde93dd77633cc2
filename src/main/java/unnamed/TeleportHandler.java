package unnamed;

/** Records the touched actor on a Teleporter that has a partner. */
public class TeleportHandler implements PairListener {
   public void onPair(Actor missile, Actor target) {
      if (((Teleporter)missile).partner == null)
         return;
      ((Teleporter)missile).shadow = target;
   }
}
