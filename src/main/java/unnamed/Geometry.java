/*
 * Math and state helpers for actors. Headings and offsets are worked on the horizontal X/Z plane,
 * with Y carried through unchanged. A local offset can be rotated around an anchor point. A fixed
 * set of flag bits can be cleared or ranked into a small state code, and an actor can be switched
 * to a new animation.
 */
package unnamed;

import java.util.Random;

public class Geometry {
    private static final Random random = new Random();

    /**
     * The Z difference goes first and the X difference second into the table-based atan2; height
     * is ignored.
     */
    public float headingBetween(Vector3 from, Vector3 to) {
        float dz = to.components[2] - from.components[2];
        float dx = to.components[0] - from.components[0];
        return Atan2Table.atan2(dz, dx);
    }

    /**
     * Sine feeds X and cosine feeds Z, so heading 0 moves the point along +Z and pi/2 along +X.
     */
    public void offsetPoint(Vector3 origin, float distance, float heading, Vector3 out) {
        out.set(origin.components[0] + (float) Math.sin(heading) * distance, origin.components[1],
                origin.components[2] + (float) Math.cos(heading) * distance);

    }

    public void placeRelative(Vector3 anchor, Vector3 local, float angle, Vector3 out) {
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);

        // Local X and Z are negated and then rotated. At angle 0, local (1, y, 2) becomes (-1, y,
        // -2) before the anchor is added.
        float x = -local.components[0] * cosA - local.components[2] * sinA;
        float y = local.components[1];
        float z = -local.components[2] * cosA + local.components[0] * sinA;

        out.set(x, y, z);
        out.add(anchor);
    }

    /**
     * Clears exactly the bits that stateOf tests (0x6001e0, 1 and 0x4000), so stateOf returns 0
     * afterwards.
     */
    public void clearFlags(Actor actor) {
        actor.flags &= ~0x20;
        actor.flags &= ~0x40;
        actor.flags &= ~0x80;
        actor.flags &= ~0x100;
        actor.flags &= ~1;
        actor.flags &= ~0x4000;

        actor.flags &= ~0x200000;
        actor.flags &= ~0x400000;
    }

    public int stateOf(Actor actor) {
        int result = 0;

        // Later tests override earlier ones: 0x4000 outranks bit 1, which outranks the 0x6001e0
        // group. For example, flags 0x4021 give 4.
        if ((actor.flags & 0x6001e0) != 0) {
            result = 1;
        }

        if ((actor.flags & 1) != 0) {
            result = 3;
        }

        if ((actor.flags & 0x4000) != 0) {
            result = 4;
        }

        return result;
    }

    /**
     * Switches the actor to the given animation once the current one has
     * finished (or is one of the first two) and returns the animation now in use.
     */
    public int selectFrame(Actor actor, int anim, int step) {
        int currentAnim = actor.getAnimId();
        if (actor.advanceFrame(step) || currentAnim <= 1) {
            actor.flags &= ~4;
            // The id is read again after advancing. When it already equals anim, the id read
            // before advancing is returned.
            int newAnim = actor.getAnimId();
            if (anim != newAnim) {
                actor.setAnim(anim);
                return anim;
            }
        }
        return currentAnim;
    }
}
