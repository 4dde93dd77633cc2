package unnamed;

/**
 * Applies knockback to a target actor.
 * Reduces energy first, then health when energy is depleted.
 */
public class Knockback {

    /** Scratch vector reused across calls. */
    private static Vector3 scratch = new Vector3();

    private Knockback() {}

    /**
     * Apply knockback from a collision.
     *
     * @param target    the actor being knocked back
     * @param source    the actor that caused the impact
     * @param amount    knockback magnitude (also used as damage)
     * @param dir       direction of impact
     * @param force     if true, apply even when the target has flag 0x20000
     */
    public static void applyImpulse(Actor target, Actor source, int amount,
                                  Vector3 dir, boolean force) {
        // skip targets with flag 0x20000 unless forced
        if ((target.flags & 0x20000) != 0 && !force) {
            return;
        }

        // flag 0x200 marks a pending knockback
        target.flags |= 0x200;

        if (target instanceof Creature) {
            Creature creature = (Creature) target;
            creature.attacker = source;

            // drain energy first
            creature.energy -= amount;

            if (creature.energy < 0) {
                // energy depleted, spillover goes to health
                creature.health += creature.energy; // energy is negative here
                creature.energy = 0;
                target.world.events.push(
                    target.transform.position, target.transform.pair[0],
                    null, 7, 6);
            } else {
                target.world.events.push(
                    target.transform.position, target.transform.pair[0],
                    null, 7, 8);
            }
        }

        // apply directional force
        scratch.copy(dir);
        scratch.normalize(amount);
        target.force.copy(scratch);
    }
}
