/*
 * Flags a grenade as hit and clears its layer mask whenever it pairs with any actor except its
 * linked entity.
 */
package unnamed;

public class ContactListener implements PairListener {
    public void onPair(Actor self, Actor other) {
        if (other != ((Grenade) self).linkedEntity) {
            self.flags |= 0x400;
            self.layerMask = 0;
        }
    }
}
