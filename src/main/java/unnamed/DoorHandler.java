/*
 * Reacts to contact only with creatures: each of the four low collision-flag bits set on the door
 * requires the same bit in the creature's armor. When every check passes, the door is set to phase
 * 0, or every member of its group is if it has one.
 */
package unnamed;

public class DoorHandler implements PairListener {

    public void onPair(Actor actor, Actor target) {
        if (!(target instanceof Creature)) {
            return;
        }

        Creature creature = (Creature) target;

        if ((actor.collisionFlags & 1) != 0 && (creature.armor & 1) == 0) {
            return;
        }
        if ((actor.collisionFlags & 2) != 0 && (creature.armor & 2) == 0) {
            return;
        }
        if ((actor.collisionFlags & 4) != 0 && (creature.armor & 4) == 0) {
            return;
        }
        if ((actor.collisionFlags & 8) != 0 && (creature.armor & 8) == 0) {
            return;
        }

        // With a group, the loop sets phase only on the listed members, so the door itself moves
        // only if it is in its own list.
        if (((Door) actor).groupMembers != null) {
            for (int i = 0; i < ((Door) actor).groupMembers.size(); i++) {
                Actor member = (Actor) ((Door) actor).groupMembers.elementAt(i);
                ((Door) member).phase = 0;
            }
        } else {
            ((Door) actor).phase = 0;
        }
    }
}
