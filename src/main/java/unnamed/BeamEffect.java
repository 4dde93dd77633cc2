/*
 * Fires an instant beam from an origin along a yaw and pitch direction. castBeam samples points
 * along the beam and spawns objects in free slots at each point. It can also drop a marker at the
 * far end, then plays a sound and sets up a pooled entity stretched to the beam length. fadeBeam
 * is called with that entity afterwards, counting its cooldown down from MAX_BLEND. direction and
 * tempPoint are shared scratch vectors that each call overwrites.
 */
package unnamed;

import fallen.FallenMidlet;

public class BeamEffect
{

	private static final int BEAM_RANGE = 1024;

	private static final float BEAM_POINT_SPACING = 64;

	private static Vector3 direction;

	public static final int MAX_BLEND = 512;

	private static Vector3 tempPoint;

	public static void castBeam(Vector3 origin, int sourceSlot, float yawAngle, float pitchAngle, float range, boolean dropMarker)
	{
		// The horizontal part has unit length, and sin(pitch) is added as the Y component without
		// renormalizing.
		direction.set((float) Math.sin(yawAngle),
				(float) Math.sin(pitchAngle),
				(float) Math.cos(yawAngle));

		if (range > BEAM_RANGE)
			range = BEAM_RANGE;

		float distance = 0;
		int slot = sourceSlot;

		// With range 200 the sample points sit at 0, 64, 128 and 192, and the endpoint at 200 is
		// handled below. Each lookup starts from the previous result, even when that was -1.
		while (distance < range)
		{
			tempPoint.copy(direction);
			tempPoint.scale(distance);
			tempPoint.add(origin);
			slot = FallenMidlet.world.levelState.world.findFreeForShape(tempPoint, slot, false, 0);

			if (slot != -1)
			{
				Spawner.spawn(tempPoint, slot, 2);
			}

			distance += BEAM_POINT_SPACING;
		}

		tempPoint.copy(direction);
		tempPoint.scale(range);
		tempPoint.add(origin);

		int endSlot = FallenMidlet.world.levelState.world.findFreeForShape(tempPoint, slot, false, 0);
		if (dropMarker && endSlot != -1)
		{
			Spawner.spawn(tempPoint, endSlot, 0);
		}

		FallenMidlet.world.soundPlayer.enqueue(5, origin);

		PassiveEntity effect = FallenMidlet.world.levelState.entityPool.acquire();
		if (effect == null)
			return;

		effect.owner = null;
		effect.flags = 34734080;

		effect.transform.position.copy(origin);
		effect.speedLevel = 6;
		effect.layerMask = 0;
		effect.position.set(pitchAngle, yawAngle, 0);
		effect.collisionListener = null;
		effect.velocity.setAll(0);

		effect.transform.pair[0] = sourceSlot;

		for (int k = 1; k < 2; k++)
		{
			effect.transform.pair[k] = -1;
		}

		for (int k = 0; k < effect.children.length; k++)
		{
			effect.children[k] = null;
		}

		effect.meshIndex = 0;
		effect.animIndex = 0;
		effect.model = ModelLoader.getModel(12);
		effect.controller = null;

		effect.lifeTime = 7;
		effect.speed = 0;
		effect.cooldown = MAX_BLEND;

		effect.scale.set(1.0f, 1.0f, range);
		effect.register();
	}

	public static int fadeBeam(PassiveEntity effect, int dt)
	{
		// Example: cooldown 512 with dt 128 leaves 384, so speed becomes 0.25. The method returns
		// 0 only once cooldown drops below zero and the entity is unregistered.
		effect.cooldown -= dt;

		if (effect.cooldown < 0)
		{
			effect.unregister();
			return 0;
		}

		// elapsed fraction of the fade (0..1)
		effect.speed = 1 - ((float) effect.cooldown / (float) MAX_BLEND);
		return 1;
	}

	private BeamEffect()
	{
	}

	static
	{
		direction = new Vector3();
		tempPoint = new Vector3();
	}
}
