package unnamed;

public class Ship extends Creature
{
    private final int cooldownShort;
    private final int cooldownLong;

    public static Vector3 offsetRight = new Vector3(14f, 10f, 0f);
    public static Vector3 offsetLeft = new Vector3(-14f, 10f, 0f);

    public static Vector3 scratchVec = new Vector3();

    public Ship()
    {
        cooldownShort = 1000;
        cooldownLong = 1500;
    }

    public void init(boolean alternate)
    {
        model = ModelLoader.getModel(4);
        controller = null;

        flags = 8519682;
        if (alternate)
            super.material = 1837058;
        else
            super.material = 786434;

        for (int i = 0; i < 2; i++)
            transform.frame[i] = world.terrain.locate(transform.location, -1, false, i);

        transform.meshIndex = -1;
        updateTransform();
        register();
        setAnim(9);

        // place the ship relative to a point 32 units below its location
        scratchVec.copy(transform.location);
        scratchVec.components[1] -= 32f;
        world.physics.placeOnGround(this, scratchVec);

        speed = 20f;
        drag = 96f;
        lifeTime = 0.5f*(float)Math.PI;
        health = 100;
        energy = 100;

        lastState = 5;
        lastAnim = 20;

        turnFriction = 0.15f;
        hitHeight = 0.15f;
        slideGain = 0.15f;
        bobAmplitudeX = 0.075f;
        bobAmplitudeY = 0.025f;
        bobAmplitudeZ = 0.0f;
        decayRate = 0.0002f;

        maxHealth = 100;
        maxEnergy = 150;

        zone = 20;

        xpReward = 50;

        velocity.set(0f, 0f, 0f);
        acceleration.set(0f, 0f, 0f);
        knockback.set(0f, 0f, 0f);
        bobOffset.set(0f, 0f, 0f);
    }

    public void onTick(int dt)
    {
        int item = 0;

        flags &= ~0x800000;

        float fdt = 0.001f * dt;

        if (health <= 0)
        {
            flags |= 0x10;
            world.events.emit(transform.location, transform.frame[0], position, 3, experience);
        }
        else
        {
            move(96f, 0.5f*(float)Math.PI, dt);

            getAnimId();

            int anim = frameIndex;

            // handle attack
            burstTimer -= dt;

            actionState = 3;

            if (burstTimer < 0 && getAnimId() != 9)
            {
                if ((flags & 1) != 0 && lastState > 0)
                {
                    burstTimer = cooldownLong;
                    actionState = 2;
                    world.entities.list.addElement(new Bird(this, offsetLeft));
                    lastState--;
                    world.events.emit(transform.location, transform.frame[0], null, 7, 1);
                }
                else if ((flags & 0x4000) != 0 && lastAnim > 0)
                {
                    burstTimer = cooldownShort;
                    Shotgun.fire(this, offsetRight);
                    actionState = 2;
                    lastAnim--;
                    world.events.emit(transform.location, transform.frame[0], null, 7, 2);
                }
                else
                {
                    flags &= ~1;
                    flags &= ~0x4000;
                }
            }
            else
            {
                flags &= ~1;
                flags &= ~0x4000;
            }

            item = world.collision.findContact(this);
            world.collision.resolve(this, item, dt);
            if (getAnimId() != 9)
                flags &= ~0x20000;

            regenerate(dt);
            applyFriction(dt);
        }
    }
}
