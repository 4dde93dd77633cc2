package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

/**
 * Fires a spread of six rays from an actor and applies hits to whatever they strike.
 */
public class Shotgun {

    private static Random random = new Random();
    private static int[] hitIds = new int[2];
    private static FixedVec3 rayBounds = new FixedVec3();
    private static FixedVec3 hitBounds = new FixedVec3();
    private static FixedVec3 startBounds = new FixedVec3();
    private static Vector3 direction = new Vector3();
    private static Vector3 hitPoint = new Vector3();
    private static Actor[] hitTargets = new Actor[1];
    private static BoundingBox searchBox = new BoundingBox();

    private Shotgun() {
    }

    public static void fire(Actor shooter, Vector3 aim) {
        // Initialize the miniature target sweep box
        searchBox.min.components[0] = -1;
        searchBox.min.components[1] = -1;
        searchBox.min.components[2] = -1;
        searchBox.max.components[0] = 1;
        searchBox.max.components[1] = 1;
        searchBox.max.components[2] = 1;

        shooter.flags |= 0x4;
        FallenMidlet.server.gameLoop.computeAim(shooter, aim, direction);
        float pitch = direction.components[0];
        float yaw = direction.components[1];
        shooter.world.spawner.placeRelative(shooter.transform.position, aim, shooter.position.components[1], direction);
        startBounds.setFromFloats(direction);
        int zoneId = shooter.world.world.findFreeForShape(
            direction, shooter.transform.pair[0], false, 0
        );

        // Clear the remaining zone id slots
        for (int i = 1; i < 2; i++) {
            hitIds[i] = -1;
        }

        // Generate six rays with per-shot random spread on pitch/yaw
        for (int shot = 0; shot < 6; shot++) {
            float spreadX = (random.nextFloat() - 0.5f) * 0.2f;
            float spreadZ = (random.nextFloat() - 0.5f) * 0.2f;

            // Sweep a ray with the mini hitbox to find the first entity struck
            hitIds[0] = zoneId;
            direction.set(
                (float)Math.sin(shooter.position.components[1] + spreadX + yaw) * 2048f,
                (float)Math.sin(spreadZ + pitch) * 2048f,
                (float)Math.cos(shooter.position.components[1] + spreadX + yaw) * 2048f
            );
            rayBounds.copyFrom(startBounds);
            rayBounds.addFloats(direction);
            shooter.unregister();
            int rays = shooter.world.world.sweepWithRetry(
                startBounds, rayBounds, searchBox, hitIds, hitTargets, hitBounds, 0, true, 786434, shooter
            );
            shooter.register();
            rayBounds.toFloats(hitPoint);

            // Push a hit event at the struck position and, for an entity, apply the impact
            if (rays == 1) {
                if (hitTargets[0] != null) {
                    shooter.world.events.push(hitPoint, hitIds[0], null, 2, 0);
                    direction.normalize(10.0f);
                    Knockback.applyImpulse(hitTargets[0], shooter, 10 + random.nextInt(2), direction, false);
                } else {
                    shooter.world.events.push(hitPoint, hitIds[0], null, 2, 1);
                }
            }
        }

        // Release the reference to the last struck entity
        hitTargets[0] = null;
    }
}
