package unnamed;

import java.util.Random;

/**
 * PairListener that applies knockback to the other actor
 * unless it is the owner of this actor.
 */
public class AttackHandler implements PairListener {

    private static Random random = new Random();

    public void onPair(Actor actor, Actor actor2) {
        if (actor2 != ((PassiveEntity) actor).owner) {
            actor.velocity.normalize(15.0f);
            Knockback.applyImpulse(actor2,
                ((PassiveEntity) actor).owner,
                15 + random.nextInt(5),
                actor.velocity, false);
            actor.flags |= 0x400;
            actor.layerMask = 0;
        }
    }
}
