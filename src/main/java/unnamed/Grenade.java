/*
 * Grenade motion is computed in two places. onTick counts the fuse down and steps the position
 * with a bounce and gravity. onEvent repeats that step and also advances the tumble angles held in
 * position. When the fuse runs out or flag 0x400 is set, onTick applies the blast at the grenade's
 * cell on behalf of linkedEntity and sets flagged. From then on onEvent only spawns the burst
 * effect.
 */
package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

// Thrown object: arcs under gravity, bounces off what it hits and tumbles
// while moving; bursts when it touches something other than its thrower or
// after five seconds.

public class Grenade extends Link {
    /**
     * Shared by all grenades to pick spin rates.
     */
    private static Random random = new Random();

    /**
     * Milliseconds left on the fuse; the blast fires on the first onTick that takes it below zero.
     */
    private int timer;

    // Scratch vectors
    private Vector3 tmpA = new Vector3();
    /**
     * tmpB to tmpE serve onTick and tmpF to tmpI serve onEvent, so each path keeps its own scratch
     * values.
     */
    private Vector3 tmpB = new Vector3();
    private Vector3 tmpC = new Vector3();
    private Vector3 tmpD = new Vector3();
    private Vector3 tmpE = new Vector3();
    private Vector3 tmpF = new Vector3();
    private Vector3 tmpG = new Vector3();
    private Vector3 tmpH = new Vector3();
    private Vector3 tmpI = new Vector3();

    /**
     * Sets only model, world, spin rates and lifeTime; it does not place, register or arm the
     * grenade.
     */
    public Grenade(GameContext world) {
        model = ModelLoader.getModel(13);
        this.world = world;
        // random spin rate per axis in [-PI/2, PI/2)
        acceleration.set((float)(random.nextFloat() * Math.PI - Math.PI*0.5f), (float)(random.nextFloat() * Math.PI - Math.PI*0.5f), (float)(random.nextFloat() * Math.PI - Math.PI*0.5f)); 
        lifeTime = 0;
    }

    /**
     * Throw constructor: places the grenade relative to the thrower and target, faces it along the
     * thrower's yaw, sets the launch velocity and spin, finds a grid cell, arms the fuse and
     * registers it.
     */
    public Grenade(Actor entity, Vector3 target) {
        slot = 0;
        collisionListener = new ContactListener();
        world = entity.world;
        this.linkedEntity = entity;
        flags = 1179648;                            // same flags as Missile

        // Placement + aim (same math as Missile)
        world.spawner.placeRelative(entity.transform.position, target, entity.position.components[1], this.transform.position);
        FallenMidlet.server.gameLoop.computeAim(entity, target, tmpA);

        layerMask = 786434;

        // Only the thrower's yaw is copied; pitch and roll start at zero and then tumble.
        position.set(
            0.0f,
            entity.position.components[1],
            0.0f
        );

        // Horizontal speed is 256 along the yaw; with yaw 0 the launch velocity is (0, 64, 256).
        velocity.components[0] = (float) Math.sin(entity.position.components[1]) * 256.0f;
        velocity.components[1] = 64.0f;                         // positive (goes up first, then arc)
        velocity.components[2] = (float) Math.cos(entity.position.components[1]) * 256.0f;

        // random spin rate per axis in [-PI/2, PI/2)
        acceleration.set((float)(random.nextFloat() * Math.PI - Math.PI*0.5f), (float)(random.nextFloat() * Math.PI - Math.PI*0.5f), (float)(random.nextFloat() * Math.PI - Math.PI*0.5f)); 

        // The cell search starts from the thrower's own cell; onTick removes the grenade once this
        // is -1.
        this.transform.pair[0] = world.world.findFreeForShape(this.transform.position, entity.transform.pair[0], false, 0);
        for (int k = 1; k < 2; k++) {
            this.transform.pair[k] = -1;
        }

        model = ModelLoader.getModel(13);

        lifeTime = 0;

        setAnim(0);

        // lifetime: 5000 ms
        timer = 5000;

        register();

        updateTransform();
    }

    public void init(boolean isServer) {
        // default no-op
    }

    public void onTick(int dt) {
        // Example: with dt = 50, the timer reaches 0 after 100 ticks and the 101st tick fires the
        // blast.
        timer -= dt;
        if (timer >= 0) {
            if ((flags & 0x400) == 0) {     // not hit yet
                // Normal flight — move, bounce off obstacles, then apply gravity
                for (int i = 0; i < 3; i++) {
                    // The target point is the position plus velocity times dt in seconds: z speed
                    // 256 at dt 50 gives 12.8 units.
                    tmpB.components[i] = this.transform.position.components[i] + velocity.components[i] * dt * 0.001f;
                }

                tmpE.copy(this.transform.position);

                // reflect the velocity about the last contact normal
                if (world.rules.moveActor(this, tmpB)) {
                    // For a unit normal n, the bounce gives v' = v - 1.5(v·n)n. The normal part
                    // reverses at half strength and the tangential part is kept. Example: v =
                    // (0,-100,0) with n = (0,1,0) gives dot -100 and v' = (0,50,0).
                    tmpC.copy(this.contactNormal);
                    tmpD.copy(this.velocity);
                    float dot = tmpD.dot(tmpC);

                    tmpC.scale(1.5f * -dot);
                    tmpD.add(tmpC);

                    this.velocity.copy(tmpD);
                }

                tmpE.subtract(this.transform.position);
                // Moving less than 0.1 units counts as resting, so all velocity is zeroed before
                // gravity is added again.
                if (tmpE.length() < 0.1f) {
                    velocity.setAll(0.0f);
                }

                // Kill if no particle handle
                if (this.transform.pair[0] == -1) {
                    unregister();
                    flagged = true;
                    return;
                }

                // gravity
                velocity.components[1] += -128.0f * dt * 0.001f;
            } else {
                // Hit this frame
                int i = this.transform.pair[0];
                // The blast searches outward from the grenade's current cell and credits the
                // thrower as the source of the knockback.
                Explosion.applyBlast(
                    this.transform.position,
                    i,
                    linkedEntity
                );
                unregister();
                flagged = true;
            }
        } else {
            // Timer expired
            int i = this.transform.pair[0];
            Explosion.applyBlast(
                this.transform.position,
                i,
                linkedEntity
            );
            unregister();
            flagged = true;
        }
    }

    public void onEvent(int dt) {
        // Once flagged, only the burst effect is spawned at the last position and motion is
        // skipped.
        if (flagged) {
            int i = this.transform.pair[0];
            EffectSpawner.spawnEffect(
                this.transform.position,
                i,
                this
            );
            return;
        }

        // Same step as onTick, done with its own scratch vectors, so onEvent also moves the
        // grenade through moveActor.
        for (int i = 0; i < 3; i++) {
            tmpF.components[i] = this.transform.position.components[i] + velocity.components[i] * dt * 0.001f;
        }

        tmpI.copy(this.transform.position);

        // reflect the velocity about the last contact normal
        if (world.rules.moveActor(this, tmpF)) {
            tmpG.copy(this.contactNormal);
            tmpH.copy(this.velocity);
            float dot = tmpH.dot(tmpG);

            tmpG.scale(1.5f * -dot);
            tmpH.add(tmpG);

            this.velocity.copy(tmpH);
        }

        tmpI.subtract(this.transform.position);
        boolean flightState = true;
        if (tmpI.length() < 0.1f) {
            velocity.setAll(0.0f);
            flightState = false;
        }

        velocity.components[1] += -128.0f * dt * 0.001f;

        // It tumbles only while moving; a resting grenade keeps its orientation.
        if (flightState) {
        // Tumble: advance rotation per axis, wrapped to [-PI, PI]
        for (int i = 0; i < 3; i++) {
            // Each angle grows by spin rate times seconds, so rate 1.0 at dt 50 adds 0.05 rad. One
            // 2*PI correction brings it back near range: 3.2 becomes 3.2 - 6.283 = -3.083.
            position.components[i] += dt * acceleration.components[i] * 0.001f;

            if (position.components[i] < -Math.PI) position.components[i] += 2.0 * Math.PI;
            if (position.components[i] > Math.PI) position.components[i] -= 2.0 * Math.PI;
        }
        }
    }
}
