/*
 * Performs a short-range hit. It sweeps a 2-unit cube from the shooter's eye point 64 units along
 * its facing. If the sweep reports a hit actor, it applies a knockback impulse of 33 to 42 along
 * that direction. All working vectors and buffers are static, so each call reuses them and must
 * finish before the next one starts.
 */
package unnamed;

import java.util.Random;

public class MeleeAttack {
    private static int[] frameIndex = new int[2];
    private static Vector3 camPos = new Vector3();
    private static Vector3 tmpVec = new Vector3();
    private static Vector3 targetPos = new Vector3();
    private static Vector3 offset = new Vector3();
    private static FixedVec3 sweepStart = new FixedVec3();
    private static FixedVec3 sweepEnd = new FixedVec3();
    private static FixedVec3 hitResult = new FixedVec3();
    private static Actor[] hitBuffer = new Actor[1];
    private static BoundingBox sweepBox = new BoundingBox();
    private static Random rng = new Random();

    private MeleeAttack() {

    }

    public static void shootAt(Actor shooter, boolean shouldShoot) {
        // The box spans -1 to 1 on each axis, giving a 2-unit cube for the sweep.
        sweepBox.min.components[0] = -1;
        sweepBox.min.components[1] = -1;
        sweepBox.min.components[2] = -1;

        sweepBox.max.components[0] = 1;
        sweepBox.max.components[1] = 1;
        sweepBox.max.components[2] = 1;

        // Sets flag 4 on the shooter before sweeping.
        shooter.flags |= 4;
        targetPos.copy(shooter.transform.position);
        // The shooter must be a Creature; otherwise this cast throws ClassCastException.
        targetPos.components[1] += ((Creature) shooter).eyeHeight;

        // position.components[1] is used as the yaw angle: sin gives x and cos gives z, scaled to
        // 64. Example: yaw 0 gives (0, 0, 64).
        offset.set((float) Math.sin(shooter.position.components[1]) * 64, 0,
                   (float) Math.cos(shooter.position.components[1]) * 64);

        camPos.copy(offset);
        camPos.add(shooter.transform.position);
        camPos.components[1] += ((Creature) shooter).eyeHeight;

        // Slot 0 is looked up from the eye point, starting from the shooter's own slot.
        frameIndex[0] = shooter.world.world.findFreeForShape(targetPos, shooter.transform.pair[0], false, 0);
        // Every slot after 0 is marked empty.
        for (int k = 1; k < 2; k++) {
            frameIndex[k] = -1;
        }

        sweepStart.setFromFloats(targetPos);
        sweepEnd.setFromFloats(camPos);

        // sweep a small box 64 units ahead of the shooter
        int result = shooter.world.world.sweepWithRetry(sweepStart, sweepEnd, sweepBox, frameIndex, hitBuffer, hitResult, 0,
                true, 788482, shooter);

        // A hit counts only when the sweep returns 1 and an actor came back in the buffer.
        if (result == 1 && hitBuffer[0] != null) {
            offset.normalize(33.0f);
            // The impulse is 33 plus rng.nextInt(10), so it ranges from 33 to 42.
            Knockback.applyImpulse(hitBuffer[0], shooter, 33 + rng.nextInt(10), offset, false);
        }

        // The static buffer is cleared so the next call cannot see this actor.
        hitBuffer[0] = null;
    }
}
