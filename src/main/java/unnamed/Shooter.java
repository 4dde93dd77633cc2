/*
 * Fires one hitscan shot for an actor. It marks the actor with flag 4, gets aim spread from the
 * game loop and places the ray start relative to the actor. The ray end lies 2048 units along the
 * actor's yaw plus spread and random jitter, 20.0 above its origin. The actor is unregistered only
 * for the sweep. On a hit an event is pushed, with variant 0 plus knockback of 12 to 16 when an
 * actor was struck, and variant 1 otherwise.
 */
package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

public class Shooter {
	private static Random random = new Random();
	private static int[] hitIds = new int[2];
	private static FixedVec3 rayEnd = new FixedVec3();
	private static FixedVec3 tmpEnd = new FixedVec3();
	private static FixedVec3 rayStart = new FixedVec3();
	private static Vector3 tmpHit = new Vector3();
	private static Vector3 tmpOut = new Vector3();
	private static Actor[] hitTarget = new Actor[1];
	private static BoundingBox rayResult = new BoundingBox();

	private Shooter() {
	}

	public static void fire(Actor actor, Vector3 aim) {
		// The shared box is reset to span -1 to 1 on each call, because the static fields are
		// reused across shots.
		Shooter.rayResult.min.components[0] = Shooter.rayResult.min.components[1] = Shooter.rayResult.min.components[2] = -1;
		Shooter.rayResult.max.components[0] = Shooter.rayResult.max.components[1] = Shooter.rayResult.max.components[2] = 1;
		actor.flags |= 4;
		FallenMidlet.server.gameLoop.computeAim(actor, aim, Shooter.tmpHit);
		float spreadX = Shooter.tmpHit.components[0];
		float spreadY = Shooter.tmpHit.components[1];
		actor.world.spawner.placeRelative(
				actor.transform.position, aim,
				actor.position.components[1], Shooter.tmpHit);
		Shooter.rayStart.setFromFloats(Shooter.tmpHit);
		int rayIndex = actor.world.world.findFreeAt(
				Shooter.rayStart, actor.transform.pair[0], false, 0);
		// hitIds[0] seeds the sweep with the start slot found by findFreeAt; the remaining entries
		// are cleared to -1.
		for (int i = 1; i < 2; i++) {
			Shooter.hitIds[i] = -1;
		}
		// Each jitter lies in [-0.1, 0.1) radians.
		float jitterX = (Shooter.random.nextFloat() - 0.5F) * 0.2F;
		float jitterY = (Shooter.random.nextFloat() - 0.5F) * 0.2F;
		Shooter.hitIds[0] = rayIndex;
		Shooter.tmpHit.set(
				(float) Math.sin(actor.position.components[1] + jitterX
						+ spreadY) * 2048.0F,
				(float) Math.sin(jitterY + spreadX) * 2048.0F,
				(float) Math.cos(actor.position.components[1] + jitterX
						+ spreadY) * 2048.0F);
		Shooter.rayEnd.setFromFloats(actor.transform.position);
		// 1310720 is 20.0 in 16.16, lifting the ray end above the actor's origin.
		Shooter.rayEnd.components[1] += 1310720;
		Shooter.rayEnd.addFloats(Shooter.tmpHit);
		actor.unregister();
		int hitResult = actor.world.world.sweepWithRetry(Shooter.rayStart,
				Shooter.rayEnd, Shooter.rayResult, Shooter.hitIds,
				Shooter.hitTarget, Shooter.tmpEnd, 0, true, 786434, actor);
		actor.register();
		Shooter.rayEnd.toFloats(Shooter.tmpOut);
		if (hitResult == 1) {
			if (Shooter.hitTarget[0] != null) {
				actor.world.events.push(Shooter.tmpOut,
						Shooter.hitIds[0], null, 2, 0);
				Shooter.tmpHit.normalize(12.0F);
				Knockback.applyImpulse(Shooter.hitTarget[0], actor,
						12 + Shooter.random.nextInt(5), Shooter.tmpHit, false);
			} else {
				actor.world.events.push(Shooter.tmpOut,
						Shooter.hitIds[0], null, 2, 1);
			}
		}
		// Clears the shared slot so the struck actor is not held until the next shot.
		Shooter.hitTarget[0] = null;
	}
}
