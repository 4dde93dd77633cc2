package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

public class BeamShot {
    private static Random random = new Random();

    private static int[] hitIds = new int[2];
    private static FixedVec3 worldA = new FixedVec3();
    private static FixedVec3 worldB = new FixedVec3();
    private static FixedVec3 cameraMatrix = new FixedVec3();
    private static Vector3 rayDirection = new Vector3();
    private static Vector3 rayOrigin = new Vector3();
    private static Vector3 hitPoint = new Vector3();
    private static Vector3 hitNormal = new Vector3();
    private static Vector3 surfacePoint = new Vector3();
    private static Actor[] hitTargets = new Actor[1];
    private static BoundingBox collisionQuery = new BoundingBox();
    private static Vector3 scaleVector = new Vector3();
    private static Vector3 rayEnd = new Vector3();
    private static Vector3 aimVector = new Vector3();

    private BeamShot() {
    }

    // fires a shot from the actor toward the given point
    // an actor that is hit takes 33+(0..9) points of damage, and a shot effect is spawned
    public static void castShot(Actor source, Vector3 intendedOrigin) {
        collisionQuery.min.components[0] = -1;
        collisionQuery.min.components[1] = -1;
        collisionQuery.min.components[2] = -1;
        collisionQuery.max.components[0] = 1;
        collisionQuery.max.components[1] = 1;
        collisionQuery.max.components[2] = 1;

        source.flags |= 4;

        source.world.spawner.placeRelative(source.transform.position, intendedOrigin, source.position.components[1], rayEnd);
        cameraMatrix.setFromFloats(rayEnd);

        FallenMidlet.server.gameLoop.computeAim(source, intendedOrigin, surfacePoint);
        // vertical angle of the shot
        float surfaceX = surfacePoint.components[0];
        // added to the actor's heading
        float surfaceY = surfacePoint.components[1];

        int hitId = source.world.world.findFreeAt(cameraMatrix, source.transform.pair[0], false, 0);
        // fill hit fields as -1
        for (int i = 1; i < 2; i++) {
            hitIds[i] = -1;
        }
        // set hit target id
        hitIds[0] = hitId;

        // vector of length 2048 toward the heading and up according to the vertical angle
        rayDirection.set((float) Math.sin(source.position.components[1] + surfaceY) * 2048.0f, (float) Math.sin(surfaceX) * 2048.0f, (float) Math.cos(source.position.components[1] + surfaceY) * 2048.0f);
        // end point of the ray
        worldA.copyFrom(cameraMatrix);
        worldA.addFloats(rayDirection);

        // unregister so the shot can't hit its own shooter
        source.unregister();
        int hitCount = source.world.world.sweepWithRetry(cameraMatrix, worldA, collisionQuery, hitIds, hitTargets, worldB, 0, false, 786434, source);
        source.register();

        // set when the shot hit an actor
        int hitActor = 0;
        if (hitCount == 1 && hitTargets[0] != null) {
            hitActor = 1;
            rayDirection.scale(33.0f);
            Knockback.applyImpulse(hitTargets[0], source, 33 + BeamShot.random.nextInt(10), rayDirection, false);
        }
        cameraMatrix.subtract(worldA);
        aimVector.set(surfaceX, source.position.components[1] + surfaceY, cameraMatrix.length() >> 16);
        source.world.events.push(rayEnd, hitId, aimVector, 6, hitActor);
        hitTargets[0] = null;
    }
}
