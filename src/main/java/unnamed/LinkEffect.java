package unnamed;

/** Records the touched actor on a VehicleUnit that has a partner. */
public class LinkEffect implements PairListener {
   public void onPair(Actor missile, Actor target) {
      VehicleUnit m;

      m = (VehicleUnit)missile;
      
      if (((VehicleUnit)missile).partner == null)
         return;
      ((VehicleUnit)missile).shadow = target;
   }
}
