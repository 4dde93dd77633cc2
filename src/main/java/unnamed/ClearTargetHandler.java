package unnamed;

/**
 * When the missile touches any actor other than its linked one, sets flag 0x400 on the
 * missile and clears its layer mask.
 */
public class ClearTargetHandler implements PairListener {

    public void onPair(Actor missile, Actor other) {
        Missile typedMissile = (Missile)missile;
        if (other != typedMissile.linkedEntity) {
            missile.flags |= 0x400;
            missile.layerMask = 0;
        }
    }
}
