/*
 * Enemy creature. Each living tick it moves, and when its cooldown has run out and animation 9 is
 * not playing it fires once. It throws a grenade if flag bit 1 is set and ammo1 remains, or else
 * fires the shotgun if bit 0x4000 is set and ammo2 remains. Each shot is queued as an event. At
 * zero health it sets flag 0x10 and queues a death event instead.
 */
package unnamed;

public class Grunt extends Creature
{
    /**
     * Cooldowns in milliseconds: 1000 after a shotgun shot, 1500 after a grenade.
     */
    private final int cooldownShort;
    private final int cooldownLong;

    /**
     * Offsets handed to Grenade and Shotgun.fire: the grenade takes the left one, the shotgun the
     * right.
     */
    public static Vector3 offsetRight = new Vector3(14f, 10f, 0f);
    public static Vector3 offsetLeft = new Vector3(-14f, 10f, 0f);

    public static Vector3 scratchVec = new Vector3();

    public Grunt()
    {
        cooldownShort = 1000;
        cooldownLong = 1500;
    }

    public void init(boolean isServer)
    {
        model = ModelLoader.getModel(4);
        controller = null;

        flags = 8519682;
        if (isServer)
            layerMask = 1837058;
        else
            layerMask = 786434;

        // Both grid slots are searched, with the slot index passed as the last argument.
        for (int i = 0; i < 2; i++)
            transform.pair[i] = world.world.findFreeForShape(transform.position, -1, false, i);

        transform.tag = -1;
        updateTransform();
        register();
        setAnim(9);

        // place the grunt relative to a point 32 units below its location
        scratchVec.copy(transform.position);
        scratchVec.components[1] -= 32f;
        world.rules.moveActor(this, scratchVec);

        eyeHeight = 20f;
        drag = 96f;
        weight = 0.5f*(float)Math.PI;
        health = 100;
        energy = 100;

        ammo1 = 5;
        ammo2 = 20;

        turnFriction = 0.15f;
        hitHeight = 0.15f;
        slideGain = 0.15f;
        bobAmplitudeX = 0.075f;
        bobAmplitudeY = 0.025f;
        bobAmplitudeZ = 0.0f;
        decayRate = 0.0002f;

        maxHealth = 100;
        maxEnergy = 150;

        maxAmmo1 = 20;

        maxAmmo2 = 50;

        velocity.set(0f, 0f, 0f);
        acceleration.set(0f, 0f, 0f);
        knockback.set(0f, 0f, 0f);
        bobOffset.set(0f, 0f, 0f);
    }

    public void onTick(int dt)
    {
        int item = 0;

        // Bit 0x800000 is cleared at the start of each tick, and nothing later in this method sets
        // it.
        flags &= ~0x800000;

        float fdt = 0.001f * dt;

        // The death event is pushed on every tick while health stays at or below zero. It carries
        // force as velocity, priority 3 and unitIndex as flags.
        if (health <= 0)
        {
            flags |= 0x10;
            world.events.push(transform.position, transform.pair[0], force, 3, unitIndex);
        }
        else
        {
            move(96f, 0.5f*(float)Math.PI, dt);

            getAnimId();

            int anim = frameIndex;

            // handle attack
            burstTimer -= dt;

            lifeTime = 3;

            // Example: after a grenade burstTimer is 1500, so with dt = 50 it drops below zero on
            // the 31st tick and another shot can follow after about 1.5 s.
            if (burstTimer < 0 && getAnimId() != 9)
            {
                if ((flags & 1) != 0 && ammo1 > 0)
                {
                    burstTimer = cooldownLong;
                    lifeTime = 2;
                    world.physics.entities.addElement(new Grenade(this, offsetLeft));
                    ammo1--;
                    // Velocity is null, so bit 0x01 of slotIndex stays clear; the flags value is 1
                    // for a grenade and 2 for a shotgun shot.
                    world.events.push(transform.position, transform.pair[0], null, 7, 1);
                }
                else if ((flags & 0x4000) != 0 && ammo2 > 0)
                {
                    burstTimer = cooldownShort;
                    Shotgun.fire(this, offsetRight);
                    lifeTime = 2;
                    ammo2--;
                    world.events.push(transform.position, transform.pair[0], null, 7, 2);
                }
                else
                {
                    // With no ammo for the requested attack, both fire bits are cleared, which
                    // ends the request.
                    flags &= ~1;
                    flags &= ~0x4000;
                }
            }
            else
            {
                flags &= ~1;
                flags &= ~0x4000;
            }

            // The state returned by stateOf goes straight to selectFrame along with dt.
            item = world.spawner.stateOf(this);
            world.spawner.selectFrame(this, item, dt);
            if (getAnimId() != 9)
                flags &= ~0x20000;

            decayToMax(dt);
            applyHitTilt(dt);
        }
    }
}
