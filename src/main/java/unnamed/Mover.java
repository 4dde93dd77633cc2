/*
 * Holds the level's actors and moves them through the collision solver in world. setup gives each
 * actor the world, calls init and builds exact-size arrays of the health, shield, missile and ammo
 * pickups, and teardown disposes of them and drops them. moveActor sweeps one actor toward a
 * target, fires collision listeners on contact and relinks the actor at its end point. slideActor
 * calls moveActor repeatedly, turning leftover motion along each contact surface, and probe sweeps
 * a tiny box between two points. Every call reuses the tmp and probe fields as scratch, so calls
 * must not overlap.
 */
package unnamed;

public class Mover {

    private Vector3 tmpStart;
    private Vector3 tmpEnd;
    private Vector3 tmpNormal;
    private Vector3 tmpLast;
    private Vector3 tmpHit;
    private Vector3 tmpDir;
    private Vector3 tmpVel;
    private Pose tmpTransform;
    public FixedVec3 sweepStart;
    public FixedVec3 sweepEnd;
    public FixedVec3 sweepBounds;
    public FixedVec3 sweepResult;
    public Actor[] actors;
    public Actor[] healthPickups;
    public Actor[] shieldPickups;
    public Actor[] missilePickups;
    public Actor[] ammoPickups;
    public Vector3[] points;
    public SlideSolver collisionWorld;
    private Actor[] hitBuffer;
    private FixedVec3 probeStart;
    private FixedVec3 probeEnd;
    private FixedVec3 probeHits;
    private BoundingBox probeBounds;
    private int[] probeIds;
    private Actor[] probeActors;

    public Mover() {
        tmpStart = new Vector3();
        tmpEnd = new Vector3();
        tmpNormal = new Vector3();
        tmpLast = new Vector3();
        tmpHit = new Vector3();
        tmpDir = new Vector3();
        tmpVel = new Vector3();
        tmpTransform = new Pose();
        hitBuffer = new Actor[1];
        probeStart = new FixedVec3();
        probeEnd = new FixedVec3();
        probeHits = new FixedVec3();
        probeBounds = new BoundingBox();
        probeIds = new int[2];
        probeActors = new Actor[1];
        sweepStart = new FixedVec3();
        sweepEnd = new FixedVec3();
        sweepBounds = new FixedVec3();
        sweepResult = new FixedVec3();
    }

    public void setup(GameContext sim, boolean isActive) {
        // Each actor gets its world before its init runs.
        for (int i = 0; i < actors.length; i++) {
            actors[i].world = sim;
            actors[i].init(isActive);
        }

        collisionWorld = sim.world;

        // Each pickup group is counted first and then filled, so every array is exactly as long as
        // its number of matches.
        int count = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof Health10Pickup || actors[i] instanceof Health25Pickup) {
                count++;
            }
        }
        healthPickups = new Actor[count];
        int idx = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof Health10Pickup || actors[i] instanceof Health25Pickup) {
                healthPickups[idx++] = actors[i];
            }
        }

        count = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof Shield50Pickup || actors[i] instanceof Shield100Pickup) {
                count++;
            }
        }
        shieldPickups = new Actor[count];
        idx = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof Shield50Pickup || actors[i] instanceof Shield100Pickup) {
                shieldPickups[idx++] = actors[i];
            }
        }

        count = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof MissilePickup) {
                count++;
            }
        }
        missilePickups = new Actor[count];
        idx = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof MissilePickup) {
                missilePickups[idx++] = actors[i];
            }
        }

        count = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof AmmoPickup) {
                count++;
            }
        }
        ammoPickups = new Actor[count];
        idx = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof AmmoPickup) {
                ammoPickups[idx++] = actors[i];
            }
        }
    }

    public void teardown() {
        for (int i = 0; i < actors.length; i++) {
            actors[i].dispose();
        }
        actors = null;
        healthPickups = null;
        shieldPickups = null;
        missilePickups = null;
        ammoPickups = null;
        // Clearing the one-slot hit buffers drops the last actors they referenced.
        hitBuffer[0] = null;
        probeActors[0] = null;
    }

    public boolean probe(Vector3 from, Vector3 to, int layerMask) {
        probeStart.setFromFloats(from);
        probeEnd.setFromFloats(to);

        // Only the second id is reset here, because the first comes from findFreeForShape below.
        for (int i = 1; i < 2; i++) {
            probeIds[i] = -1;
        }

        probeIds[0] = collisionWorld.findFreeForShape(from, layerMask, true, 0);
        if (probeIds[0] == -1) {
            return false;
        }

        // A box of ±1 around the swept point.
        probeBounds.max.components[0] = 1;
        probeBounds.max.components[1] = 1;
        probeBounds.max.components[2] = 1;
        probeBounds.min.components[0] = -1;
        probeBounds.min.components[1] = -1;
        probeBounds.min.components[2] = -1;

        int result = collisionWorld.sweepWithRetry(probeStart, probeEnd, probeBounds, probeIds, probeActors, probeHits, 0, false, 0, null);
        // Returns true only when the sweep reports -1. A start point for which findFreeForShape
        // finds nothing gives false.
        if (result == -1) {
            return true;
        }
        return false;
    }

    public boolean moveActor(Actor actor, Vector3 dest) {
        // The starting transform and target are saved so that a contact with a non-blocking actor
        // can be undone and the sweep retried.
        tmpTransform.copyFrom(actor.transform);
        tmpVel.copy(dest);

        // The actor stays unlinked for the whole sweep and is relinked at its final position on
        // both return paths.
        actor.unregister();

        int mask = 0;
        // Sweep mode 1 is used when either bit of 0x40002 is set.
        if ((actor.flags & 0x40002) != 0) {
            mask = 1;
        }

        int result = 0;

        while (true) {
            sweepStart.setFromFloats(actor.transform.position);
            sweepEnd.setFromFloats(dest);
            sweepBounds.setFromFloats(actor.contactNormal);
            result = collisionWorld.sweepWithRetry(
                sweepStart, sweepEnd, actor.currentBounds, actor.transform.pair,
                hitBuffer, sweepBounds, mask, true, actor.layerMask, actor);

            // The solver clips the end point and reports the contact normal. Both are written
            // back, to dest and to actor.contactNormal, which slideActor reads.
            sweepEnd.toFloats(dest);
            sweepBounds.toFloats(actor.contactNormal);

            if (result != 1) {
                break;
            }

            // Both sides' listeners hear of the pair, each with itself as the first argument.
            if (hitBuffer[0] != null) {
                if (actor.collisionListener != null) {
                    actor.collisionListener.onPair(actor, hitBuffer[0]);
                }

                if (hitBuffer[0].collisionListener != null) {
                    hitBuffer[0].collisionListener.onPair(hitBuffer[0], actor);
                }

                // A hit actor that shares no flag bit with our layerMask, or that carries 0x400,
                // does not block: the state is restored and the move retried.
                if ((hitBuffer[0].flags & actor.layerMask) == 0 || (hitBuffer[0].flags & 0x400) != 0) {
                    actor.transform.copyFrom(tmpTransform);
                    dest.copy(tmpVel);
                    continue;
                }
            }

            // Otherwise a result of 1 stops at the clipped point and still counts as success.
            actor.transform.position.copy(dest);
            actor.updateTransform();
            actor.register();
            return true;
        }

        actor.transform.position.copy(dest);
        actor.updateTransform();
        actor.register();

        // Results other than 0 and 1 also end at the clipped point but report false.
        if (result == 0) {
            return true;
        }
        return false;
    }

    public void slideActor(Actor actor, Vector3 dest) {
        boolean removedCorpse = false;

        // tmpNormal keeps the requested displacement for the direction check below.
        tmpStart.copy(dest);
        tmpNormal.copy(dest);
        tmpNormal.subtract(actor.transform.position);

        int iter = 0;
        // There are at most four sweeps per call, so motion that keeps being redirected cannot
        // loop forever.
        while (iter < 4) {
            tmpLast.copy(actor.transform.position);
            tmpHit.copy(dest);

            if (!moveActor(actor, dest)) {
                return;
            }

            tmpDir.copy(actor.contactNormal);

            // Projects the unreached target onto the contact plane and lifts it 0.1 off. Example:
            // moving from (0,0,0) toward (10,-5,0) and stopped at the origin with normal (0,1,0),
            // position minus target is (-10,5,0), so bump is 5.1 and the new target is (10,0.1,0).
            dest.copy(actor.transform.position);
            dest.subtract(tmpHit);
            float bump = dest.dot(tmpDir) + 0.1f;
            dest.components[0] = tmpHit.components[0] + bump * tmpDir.components[0];
            dest.components[1] = tmpHit.components[1] + bump * tmpDir.components[1];
            dest.components[2] = tmpHit.components[2] + bump * tmpDir.components[2];

            tmpEnd.copy(dest);
            tmpEnd.subtract(actor.transform.position);

            // Stop once the slide no longer moves along the requested direction
            if (tmpEnd.dot(tmpNormal) <= 0.0f) {
                break;
            }

            iter++;
        }

        if (removedCorpse) {
            dest.copy(actor.transform.position);
            dest.components[1] -= 17.0f;
            moveActor(actor, dest);
        }
    }

    public void tick(int dt) {
        for (int i = 0; i < actors.length; i++) {
            Actor actor = actors[i];
            // Actors with bit 0x10 set are skipped.
            if ((actor.flags & 0x10) == 0) {
                actor.onTick(dt);
            }
        }
    }
}
