/*
 * Heavy-weapons creature. init loads model 0, claims two grid slots, moves the actor 32 units
 * down, and fills its movement and stat fields. Each onTick clears per-tick flags. If health is
 * gone it posts a death event and stops; otherwise it moves, then uses burstTimer to fire either a
 * Shooter.fire shot (flag 0x4000, uses ammo2) or a Missile (flag 1, uses ammo1). Finally
 * world.spawner picks the animation frame, and decayToMax and applyHitTilt run.
 */
package unnamed;

public class HwGuy extends Creature {
    /**
     * Value put into burstTimer after each Shooter shot.
     */
    private final int cooldownTicks = 200; // ms
    /**
     * Value put into burstTimer after each missile launch, so missiles fire far less often than
     * shots.
     */
    private final int maxTime = 1500; // ms
    
    /**
     * Muzzle offset handed to each new Missile.
     */
    public static final Vector3 leftOffset = new Vector3(-10, 20, -10);
    /**
     * Muzzle offset handed to Shooter.fire.
     */
    public static final Vector3 rightOffset = new Vector3(10, 20, -10);
    
    /**
     * Static scratch vector shared by every HwGuy, used only inside init.
     */
    private static Vector3 tmpPos = new Vector3();
    
    public HwGuy() {
    }
    
    public void init(boolean isServer) {
        // Model.
        model = ModelLoader.getModel(0);
        controller = null;
        flags = 8519682;
        // Server copies get a wider layer mask than other copies.
        if (isServer)
            layerMask = 1837058;
        else
            layerMask = 786434;
        
        // Slots.
        for (int i = 0; i < 2; i++)
            transform.pair[i] = -1;
        // The last argument picks the slot kind: 0 fills pair[0], 1 fills pair[1].
        transform.pair[0] = world.world.findFreeForShape(transform.position, -1, false, 0);
        transform.pair[1] = world.world.findFreeForShape(transform.position, -1, false, 1);
        
        // World transform.
        transform.tag = -1;
        // The transform is updated before register, so the actor is placed where its position is.
        updateTransform();
        register();

        // Animation.
        setAnim(9);
        
        // Physics.
        tmpPos.copy(transform.position);
        // 0x20 is 32, so the move target is 32 units below the spawn point.
        tmpPos.components[1] -= 0x20;
        world.rules.moveActor(this, tmpPos);
        // 80 * 0.0625 gives an eye height of 5.
        eyeHeight = 80 * 0.0625f;
        drag = 64 * 1f;
        // drag and weight hold the same 64 and 1.3089969 that onTick passes to move.
        weight = 1.3089969f;
        
        // Creature stats.
        health = 100;
        energy = 100;
        ammo1 = 5;
        ammo2 = 50;
        turnFriction = 0.1f;
        hitHeight = 0.1f;
        slideGain = 0.1f;
        bobAmplitudeX = 0.1f;
        bobAmplitudeY = 0;
        bobAmplitudeZ = 0.05f;
        decayRate = 0.0002f;
        
        // The maximums are set above the starting values, so there is room for pickups to add:
        // health and energy start at 100 of 200.
        maxHealth = 200;
        maxEnergy = 200;
        maxAmmo1 = 30;
        
        maxAmmo2 = 80;
        
        // Physics.
        velocity.set(0, 0, 0);
        acceleration.set(0, 0, 0);
        knockback.set(0, 0, 0);
        
        // Bobbing stats.
        bobOffset.set(0, 0, 0);
    }
    
    /**
     * elapsedTime is in ms; the same amount is taken off burstTimer and passed to move,
     * selectFrame, decayToMax and applyHitTilt.
     */
    public void onTick(int elapsedTime) {
        // Clears bit 0x800000 at the start of every tick.
        flags &= ~0x800000;
        float dt = 0.001f * elapsedTime;
        
        // Die.
        if (health <= 0) {
            // A dead actor gets flag 0x10 and posts event kind 3 with force and unitIndex. It
            // returns before moving, firing or animating.
            flags |= 0x10;
            world.events.push(transform.position, transform.pair[0], force,
                                  3, unitIndex);
            return;
        }
        
        int oldFlags = flags;
        
        // If either fire bit (1 or 0x4000) is set, the bits in 0x600060 are cleared before moving.
        if ((flags & 1) != 0 || (flags & 0x4000) != 0) {
            flags &= ~0x600060;
        }
        
        // Move.
        move(64.0f, 1.3089969f, elapsedTime);

        // Animation state.
        int oldAnim = getAnimId();
        int oldFrame = frameIndex;
        
        // Handle buttons.
        burstTimer -= elapsedTime;
        // No shot fires while animation 9 (the one set in init) is playing. Example: burstTimer 20
        // with elapsedTime 50 gives -30, so a shot may fire this tick.
        if (burstTimer < 0 && getAnimId() != 9) {
            // Flag 0x4000 is checked first. If both fire bits are set and ammo2 > 0, the Shooter
            // shot wins and no missile goes out.
            if ((flags & 0x4000) != 0 && ammo2 > 0) {
                // Shoot.
                burstTimer = cooldownTicks;
                Shooter.fire(this, rightOffset);
                ammo2--;
                
                world.events.push(transform.position, transform.pair[0], null, 7, 3);
            } else if ((flags & 1) != 0 && ammo1 > 0) {
                // Launch missile.
                burstTimer = maxTime;
                // The missile joins world.physics.entities, which owns it from then on.
                world.physics.entities.addElement(new Missile(this, leftOffset));
                lifeTime = 2;
                ammo1--;
                
                world.events.push(transform.position, transform.pair[0], null, 7, 4);
            } else {
                // Cease fire.
                flags &= ~1;
                flags &= ~0x4000;
            }
        } else {
            flags &= ~1;
            flags &= ~0x4000;
        }

        // Update through the actor registry.
        int myIndex = world.spawner.stateOf(this);
        world.spawner.selectFrame(this, myIndex, elapsedTime);
            
        // Bit 0x20000 is kept only while animation 9 is current.
        if (getAnimId() != 9)
            flags &= ~0x20000;

        // Regenerate.
        decayToMax(elapsedTime);
        
        applyHitTilt(elapsedTime);
    }
}
