/*
 * Projectile actor created from a firing entity. It is placed relative to the shooter and given a
 * velocity from the shooter's heading and aim pitch, then moved in straight lines. onTick retires
 * it after a blast when the hit bit is set or moveActor reports a collision, and without a blast
 * when pair[0] ends at -1. Retiring sets flagged, after which onEvent spawns the effect instead of
 * moving it.
 */
package unnamed;

import fallen.FallenMidlet;

// Straight-flying projectile: bursts on impact and, while active, spawns a
// trail effect every 100 ms.

public class Missile extends Link {
    /**
     * Milliseconds until the next trail spawn; onEvent resets it to 100 after each spawn.
     */
    private int cooldown = 0;

    private Vector3 tmpA = new Vector3();
    private Vector3 tmpB = new Vector3();
    private Vector3 tmpC = new Vector3();
    private Vector3 tmpD = new Vector3();

    /**
     * Sets only world and model; nothing is registered or placed.
     */
    public Missile(GameContext world) {
        this.world = world;
        model = ModelLoader.getModel(10);
    }

    public Missile(Actor entity, Vector3 target) {
        slot = 1;
        collisionListener = new ClearTargetHandler();
        world = entity.world;
        this.linkedEntity = entity;
        flags = 1179648;                            // 0x120000 (bits 17+20)

        // Placement and aim
        world.spawner.placeRelative(entity.transform.position, target, entity.position.components[1], this.transform.position);
        // Only the X component of the aim result is used, as the pitch.
        FallenMidlet.server.gameLoop.computeAim(entity, target, tmpA);
        float aimPitch = tmpA.components[0];

        layerMask = 786434;

        position.set(
            0.0f,
            entity.position.components[1],
            0.0f
        );

        // Aim velocity vector
        velocity.components[0] = (float) Math.sin(entity.position.components[1]) * 512.0f;
        // Example: heading 0 and pitch 0 give velocity (0, 0, 512).
        velocity.components[1] = (float) Math.sin(aimPitch) * 512.0f;
        velocity.components[2] = (float) Math.cos(entity.position.components[1]) * 512.0f;

        // The lookup starts from the shooter's pair[0]; every later pair entry is forced to -1.
        this.transform.pair[0] = world.world.findFreeForShape(this.transform.position, entity.transform.pair[0], false, 0);
        for (int k = 1; k < 2; k++) {
            this.transform.pair[k] = -1;
        }

        controller = ModelCache.loadModel(3);
        collisionMask = 0;

        model = ModelLoader.getModel(10);

        super.lifeTime = 0;

        setAnim(0);

        // first trail spawn after 100 ms
        cooldown = 100;

        register();
        updateTransform();
    }

    public void init(boolean isServer) {
        // default no-op
    }

    public void onTick(int dt) {
        advanceFrame(dt);
        // hit flag set by the collision listener
        if ((flags & 0x400) != 0) {
            // Blast, unregister and flagged form the exit sequence shared with the collision
            // branch below.
            Explosion.applyBlast(
                this.transform.position,
                this.transform.pair[0],
                linkedEntity
            );
            unregister();
            flagged = true;
            return;
        }

        // Integrate v * dt
        for (int i = 0; i < 3; i++) {
            // Example: dt 20 with velocity Z 512 advances Z by 512 * 20 * 0.001 = 10.24.
            tmpB.components[i] = this.transform.position.components[i] + velocity.components[i] * dt * 0.001f;
        }

        tmpC.copy(this.transform.position);

        if (world.rules.moveActor(this, tmpB)) {
            Explosion.applyBlast(
                this.transform.position,
                this.transform.pair[0],
                linkedEntity
            );
            unregister();
            flagged = true;
            return;
        }

        // When the move leaves pair[0] at -1, the missile is retired without a blast.
        if (this.transform.pair[0] == -1) {
            unregister();
            flagged = true;
            return;
        }

        // No gravity, straight flight.
    }

    public void onEvent(int dt) {
        // If already dead, spawn the death burst
        if (flagged) {
            // While flagged, each onEvent call spawns the effect at the last position and skips
            // all movement.
            EffectSpawner.spawnEffect(
                this.transform.position,
                this.transform.pair[0],
                this
            );
            return;
        }

        // Animation, trail and movement in onEvent run only while bit 0x1000 is set.
        if ((flags & 0x1000) == 0) return;

        advanceFrame(dt);

        // trail spawn timer
        cooldown -= dt;
        // The test is strictly below zero, so at dt 25 the spawn comes on the fifth call (100
        // falls to -25).
        if (cooldown < 0) {
            Spawner.spawn(this.transform.position, this.transform.pair[0], 7);
            cooldown = 100;
        }

        // Integrate flight (no gravity, no bounce, just straight line)
        for (int i = 0; i < 3; i++) {
            tmpD.components[i] = this.transform.position.components[i] + velocity.components[i] * dt * 0.001f;
        }
        // The collision result is ignored here, so onEvent never triggers a blast.
        world.rules.moveActor(this, tmpD);
    }
}
