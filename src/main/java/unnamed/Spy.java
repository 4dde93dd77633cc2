/*
 * Spy creature built the same way as HwGuy but with model 2 and its own stats. Each onTick handles
 * death and movement, then uses burstTimer for either a BeamShot ranged attack (flag 1, uses
 * ammo1) or a MeleeAttack close hit (flag 0x4000, no ammo needed). Both attacks set a 1000
 * cooldown. Afterwards the spawner picks the animation frame, and decayToMax and applyHitTilt run.
 */
package unnamed;

public class Spy extends Creature {
    private final int maxHp;
    private final int maxFuel;
    /**
     * Origin offset handed to BeamShot.castShot for each ranged attack.
     */
    public static final Vector3 spawnOffset = new Vector3(-14.0f, 10.0f, -15.0f);
    /**
     * Static scratch vector shared by every Spy, used only in init.
     */
    private static Vector3 tmpPos = new Vector3();

    public Spy() {
        super();
        this.maxHp = 1000;
        this.maxFuel = 1000;
    }

    public void init(boolean isServer) {
        model = ModelLoader.getModel(2);
        controller = null;

        flags = 8519682;

        // Server copies get the wider layer mask.
        if (isServer) {
            layerMask = 1837058;
        } else {
            layerMask = 786434;
        }

        for (int k = 0; k < 2; k++) {
            transform.pair[k] = -1;
        }

        transform.pair[0] = world.world.findFreeForShape(transform.position, -1, false, 0);
        // The last argument selects the slot: 0 fills pair[0] and 1 fills pair[1].
        transform.pair[1] = world.world.findFreeForShape(transform.position, -1, false, 1);

        transform.tag = -1;

        updateTransform();

        register();
        setAnim(9);

        // settle onto the ground 32 units below
        tmpPos.copy(transform.position);
        tmpPos.components[1] -= 32.0f;
        world.rules.moveActor(this, tmpPos);

        eyeHeight = 20.0f;
        drag = 128.0f;
        // drag and weight match the 128 and 1.8325957 that onTick passes to move.
        weight = 1.8325957f;

        health = 100;
        // Energy starts at 0 and may rise to maxEnergy 50.
        energy = 0;
        ammo1 = 5;
        // ammo2 and maxAmmo2 are -1, and onTick only uses ammo1.
        ammo2 = -1;
        turnFriction = 0.2f;
        hitHeight = 0.2f;
        slideGain = 0.2f;
        bobAmplitudeX = 0.1f;
        bobAmplitudeY = 0.01f;
        bobAmplitudeZ = 0.01f;
        decayRate = 0.0002f;
        maxHealth = 100;
        maxEnergy = 50;
        maxAmmo1 = 20;
        maxAmmo2 = -1;

        velocity.set(0.0f, 0.0f, 0.0f);
        acceleration.set(0.0f, 0.0f, 0.0f);
        knockback.set(0.0f, 0.0f, 0.0f);
        bobOffset.set(0.0f, 0.0f, 0.0f);
    }

    /**
     * dt is in ms; it is taken off burstTimer and passed to move, selectFrame, decayToMax and
     * applyHitTilt.
     */
    public void onTick(int dt) {
        int count = 0;

        flags &= ~(0x800000);

        // Once health reaches 0, the actor posts event kind 3 and returns before moving or
        // attacking.
        if (health <= 0) {
            flags |= 0x10; // dying
            world.events.push(transform.position, transform.pair[0], force, 3, unitIndex);
            return;
        }

        move(128.0f, 1.8325957f, dt);

        getAnimId();
        int frame = frameIndex;

        // attack cooldown
        burstTimer -= dt;
        // Example: burstTimer 10 with dt 30 gives -20, so an attack may start. After an attack
        // sets 1000, at 30 ms per tick it takes 34 ticks to fall below 0 again.
        if (burstTimer < 0) {
            if (getAnimId() != 9) {
                // Flag 1 is checked first, so a ranged attack with ammo beats a melee request on
                // the same tick.
                if ((flags & 1) != 0 && ammo1 > 0) {
                    // ranged attack, uses up one of the remaining shots
                    burstTimer = 1000;
                    BeamShot.castShot(this, spawnOffset);
                    // lifeTime is set to 2 after a ranged attack, as HwGuy does after a missile.
                    lifeTime = 2;
                    int fired = 1;

                    ammo1--;
                } else if ((flags & 0x4000) != 0) {
                    // close attack
                    burstTimer = 1000;
                    // The melee branch checks no ammo, so it can run whenever flag 0x4000 is set.
                    MeleeAttack.shootAt(this, false);
                } else {
                    flags &= ~1;
                    flags &= ~0x4000;
                }
            } else {
                flags &= ~1;
                flags &= ~0x4000;
            }
        } else {
            flags &= ~1;
            flags &= ~0x4000;
        }

        // The spawner state for this actor decides which frame selectFrame shows.
        int frameState = world.spawner.stateOf(this);

        world.spawner.selectFrame(this, frameState, dt);

        // Bit 0x20000 is kept only while animation 9 is current.
        if (getAnimId() != 9) {
            flags &= ~0x20000;
        }

        decayToMax(dt);
        applyHitTilt(dt);
    }
}
