package unnamed;

/**
 * Per-tick stepping for straight-flying projectiles.
 */
public class ProjectileStepper {
	private static AttackHandler attackHandler = new AttackHandler();

	private static Vector3 scratchVecB = new Vector3();
	private static Vector3 probePos = new Vector3();

	private ProjectileStepper() {
	}

	/**
	 * Advance a straight-flying projectile one tick.
	 *
	 * @return 1 while still flying; 0 once it hits or is removed
	 *         (the actor has been unregistered).
	 */
	public static int stepProjectile(Actor actor, int elapsedTime) {
		// Flagged for removal: spawn the effect and go.
		if ((actor.flags & 0x400) != 0) {
			Spawner.spawn(actor.transform.position, actor.transform.pair[0],
					2);
			actor.unregister();
			return 0;
		}

		for (int i = 0; i < 3; i++)
			probePos.components[i] = actor.transform.position.components[i]
					+ actor.velocity.components[i] * elapsedTime * 0.001f;

		// A true return means the move hit geometry.
		boolean hit = actor.world.rules.moveActor(actor, probePos);
		if (hit) {
			actor.unregister();
			Spawner.spawn(actor.transform.position, actor.transform.pair[0],
					2);
			return 0;
		}
		if (actor.transform.pair[0] == -1) {
			actor.unregister();
			return 0;
		}

		return 1;
	}
}
