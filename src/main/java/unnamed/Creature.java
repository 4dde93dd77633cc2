/*
 * Creature is an abstract actor that moves from flag-encoded input, keeps health, energy and ammo,
 * and copies its pose onto a separate behavior actor that carries the model. A snapshot passed to
 * copyState sets restPosition and replaces the flags. onEvent then eases transform.position toward
 * restPosition over recoveryTimer milliseconds. enqueueAction queues each received input step and,
 * while queueFlushed is false, resets to restPosition and replays every queued step through
 * applyInputFlags and move. Both onEvent and enqueueAction then call MotionSolver and advance the
 * animation, and enqueueAction ends with syncBehavior and updateIdleBob.
 */
package unnamed;

import java.util.Vector;

public abstract class Creature extends Actor {

    /**
     * Passed to MotionSolver.solve in the branch for animations 0, 1 and 9 or a nonzero frame.
     */
    public static Vector3 up = new Vector3(0.0f, 1.0f, 0.0f);

    public MessageSink messageSink;
    public Actor behavior;
    public int unitIndex;
    public int armor;
    public int energy;
    public int health;
    public int frags;
    public String label;
    public float eyeHeight;
    public float drag;
    public float weight;
    public Actor attacker;
    public Vector3 bobOffset;
    public Vector3 knockback;
    public int ammo1;
    public int ammo2;
    public int burstTimer;
    public int maxHealth;
    public int maxEnergy;
    public int maxAmmo2;
    public int maxAmmo1;
    public int regenTimer;
    public float turnFriction;
    public float hitHeight;
    public float slideGain;
    public float bobAmplitudeX;
    public float bobAmplitudeY;
    public float bobAmplitudeZ;
    public float decayRate;
    public int stepIndex;
    public int currentTick;
    public int recoveryTimer;
    /**
     * Set by copyState from the snapshot; onEvent eases toward it and an unflushed enqueueAction
     * restarts its replay from it.
     */
    private Vector3 restPosition;
    private Vector3 homePosition;
    /**
     * False after a snapshot without flag 0x800000, so the next enqueueAction replays the whole
     * queue; set true by that replay or by a snapshot with flag 0x800000.
     */
    private boolean queueFlushed;
    /**
     * Holds PendingAction entries in arrival order; enqueueAction drops entries from the front
     * whose dueTick is at or before currentTick.
     */
    private Vector pendingActions;
    /**
     * forward and right are scratch vectors for applyHitTilt, reused across calls rather than
     * allocated per hit.
     */
    private Vector3 forward = new Vector3();
    private Vector3 right = new Vector3();
    /**
     * This vector and the five after it are per-call scratch for move and onEvent, kept as fields
     * to avoid allocation each tick.
     */
    public Vector3 inputVelocity = new Vector3();
    public Vector3 prevPosition = new Vector3();
    public Vector3 horizontalVelocity = new Vector3();
    public Vector3 moveDelta = new Vector3();
    public Vector3 returnDelta = new Vector3();
    public Vector3 scratch = new Vector3();

    public Creature() {
        knockback = new Vector3(0, 0, 0);
        bobOffset = new Vector3(0, 0, 0);
        ammo1 = -999;
        ammo2 = -999;
        attacker = null;
        regenTimer = 0;
        behavior = new Pawn();
        restPosition = new Vector3();
        homePosition = new Vector3();
        // The model depends on the subclass: HwGuy gets model 1, Spy 3, Grunt 5; any other class
        // gets null, which makes syncBehavior do nothing.
        if (this instanceof HwGuy) {
            behavior.model = ModelLoader.getModel(1);
        } else if (this instanceof Spy) {
            behavior.model = ModelLoader.getModel(3);
        } else if (this instanceof Grunt) {
            behavior.model = ModelLoader.getModel(5);
        } else {
            behavior.model = null;
        }
        pendingActions = new Vector();
        recoveryTimer = 0;
    }

    // Mirror animation + transform state onto the behavior proxy
    public void syncBehavior(int deltaTime) {
        // Without a model the proxy has nothing to draw, so none of its state is updated.
        if (behavior.model == null) return;
        // setAnim is called only when the ids differ.
        if (behavior.getAnimId() != getAnimId()) {
            behavior.setAnim(getAnimId());
        }
        behavior.advanceFrame(deltaTime);
        behavior.transform.copyFrom(transform);
        behavior.flags = flags;
        behavior.pieceIndex = pieceIndex;
        // position holds angles (move reads component 1 as yaw and wraps each to ±π), so the bob
        // is applied to the proxy's orientation and never to this creature's own state.
        behavior.position.copy(position);
        behavior.position.add(bobOffset);
        behavior.lifeTime = lifeTime;
        behavior.speed = speed;
    }

    // Once per 1000 ms, bring health/energy that exceed their maximums back down toward them
    public void decayToMax(int deltaTime) {
        // Health and energy above their maximums move toward them in steps. For example, health
        // 200 with maxHealth 100 has an excess of 100, and 100/25+1 = 5 takes it to 195; an excess
        // under 25 drops by 1 per second.
        regenTimer -= deltaTime;
        if (regenTimer < 0) {
            // Adding 1000 instead of resetting keeps the leftover time. Even a deltaTime spanning
            // several seconds gives at most one step per call.
            regenTimer += 1000;
            if (health > maxHealth) {
                health -= ((health - maxHealth) / 25) + 1;
                if (health < maxHealth) health = maxHealth;
            }
            if (energy > maxEnergy) {
                energy -= ((energy - maxEnergy) / 25) + 1;
                if (energy < maxEnergy) energy = maxEnergy;
            }
        }
    }

    // Turn a pending hit (flag 0x200) into knockback tilt via turnFriction/slideGain, then decay it
    public void applyHitTilt(int deltaTime) {
        // decayRate is per millisecond, so the decay scales with frame length.
        float decay = decayRate * deltaTime;
        // Flag 0x200 and the force vector are both set by Knockback.applyImpulse.
        if ((flags & 0x200) != 0) {
            float speed = force.length();
            if (speed > 0.1f) {
                // Normalizing force to unit length makes the dot products below cosines.
                force.divide(speed);
                // forward is (sin yaw, 0, cos yaw) and right is perpendicular to it in the
                // horizontal plane, matching the rotation used in move.
                forward.set(
                    (float) Math.sin(position.components[1]),
                    0.0f,
                    (float) Math.cos(position.components[1])
                );
                right.set(
                    (float) Math.cos(position.components[1]),
                    0.0f,
                    -(float) Math.sin(position.components[1])
                );
                float dot = forward.dot(force);
                // With the absolute cosine, angle lies between 0 and π/2. A hit along the facing
                // axis gives dot ±1 and angle 0, so sideComponent is π/2 and all the tilt goes to
                // component 0. A hit from the side gives angle π/2, so it all goes to component 2.
                float angle = Atan2Table.acos(Math.abs(dot));
                float sideComponent = 1.5707964f - Math.abs(angle);
                if (dot > 0) {
                    knockback.components[0] += sideComponent * turnFriction;
                } else {
                    knockback.components[0] += (-sideComponent) * turnFriction;
                }
                if (right.dot(force) > 0) {
                    knockback.components[2] += angle * slideGain;
                } else {
                    knockback.components[2] += (-angle) * slideGain;
                }
            }
            // Clearing the flag makes each hit add tilt only once.
            flags &= ~0x200;
        }
        // Each component moves toward zero by decay without crossing it, then is clamped to ±0.4.
        // For example, 0.1 with decay 0.15 becomes -0.05 and is then set to 0.
        for (int i = 0; i < 3; i++) {
            if (knockback.components[i] < 0) {
                knockback.components[i] += decay;
                if (knockback.components[i] > 0) knockback.components[i] = 0;
            }
            if (knockback.components[i] > 0) {
                knockback.components[i] -= decay;
                if (knockback.components[i] < 0) knockback.components[i] = 0;
            }
            if (knockback.components[i] > 0.4f) knockback.components[i] = 0.4f;
            if (knockback.components[i] < -0.4f) knockback.components[i] = -0.4f;
        }
    }

    // Bob (sin oscillation) while animation 1 plays with flag 8 set, otherwise decay the bob; decay knockback
    public void updateIdleBob(int deltaTime) {
        float decay = decayRate * deltaTime;
        // Flag 8 is set by move when the creature lands, so the bob only runs in animation 1 on
        // the ground.
        if (getAnimId() == 1 && (flags & 8) != 0) {
            Box entry = model.boxes[animIndex];
            // entry.normals[frameIndex] plus frameTime, divided by entry.depth, maps one pass of
            // the animation to a full 2π cycle.
            float phase = (float) (entry.normals[frameIndex] + frameTime)
                    / entry.depth * 6.2831855f;
            bobOffset.components[0] = (float) Math.sin(phase) * bobAmplitudeX;
            bobOffset.components[1] = (float) Math.sin(phase) * bobAmplitudeY;
            // The doubled phase makes component 2 oscillate twice per cycle.
            bobOffset.components[2] = (float) Math.sin(phase * 2.0) * bobAmplitudeZ;
        } else {
            // Outside the bob case each offset decays toward zero the same way knockback does.
            for (int i = 0; i < 3; i++) {
                if (bobOffset.components[i] < 0) {
                    bobOffset.components[i] += decay;
                    if (bobOffset.components[i] > 0) bobOffset.components[i] = 0;
                }
                if (bobOffset.components[i] > 0) {
                    bobOffset.components[i] -= decay;
                    if (bobOffset.components[i] < 0) bobOffset.components[i] = 0;
                }
            }
        }
        // This repeats the knockback decay and clamp from applyHitTilt, so calling both in one
        // tick decays it twice.
        for (int i = 0; i < 3; i++) {
            if (knockback.components[i] < 0) {
                knockback.components[i] += decay;
                if (knockback.components[i] > 0) knockback.components[i] = 0;
            }
            if (knockback.components[i] > 0) {
                knockback.components[i] -= decay;
                if (knockback.components[i] < 0) knockback.components[i] = 0;
            }
            if (knockback.components[i] > 0.4f) knockback.components[i] = 0.4f;
            if (knockback.components[i] < -0.4f) knockback.components[i] = -0.4f;
        }
    }

    // Full physics tick: rotate to yaw, accel, velocity, move, gravity, turn
    public void move(float speedLimit, float turnAccel, int deltaTime) {
        // Clears bit 0x04000000 at the start of every move.
        flags &= 0xfbffffff;
        recoveryTimer += deltaTime;
        float ticksSec = deltaTime * 0.001f;
        inputVelocity.set(0.0f, 0.0f, 0.0f);
        // Flags 0x20/0x40 give forward and backward and 0x200000/0x400000 give strafing, all set
        // by applyInputFlags. Opposite pairs cancel.
        if ((flags & 0x20) != 0) {
            inputVelocity.components[2] += speedLimit;
        }
        if ((flags & 0x40) != 0) {
            inputVelocity.components[2] -= speedLimit;
        }
        if ((flags & 0x200000) != 0) {
            inputVelocity.components[0] -= speedLimit;
        }
        if ((flags & 0x400000) != 0) {
            inputVelocity.components[0] += speedLimit;
        }
        // Rotates local (strafe, forward) input by yaw into world x/z. With yaw π/2 and forward
        // only, the result is (speedLimit, 0, 0).
        inputVelocity.set(
            inputVelocity.components[2] * (float) Math.sin(position.components[1])
                - inputVelocity.components[0] * (float) Math.cos(position.components[1]),
            0.0f,
            inputVelocity.components[2] * (float) Math.cos(position.components[1])
                + inputVelocity.components[0] * (float) Math.sin(position.components[1])
        );
        // On the ground, horizontal speed loses 8 times itself per second and is capped at
        // speedLimit. For example, 10 with deltaTime 50 ms becomes 10 - 10×8×0.05 = 6. Any
        // deltaTime of 125 ms or more stops it completely.
        if ((flags & 8) != 0) {
            horizontalVelocity.copy(velocity);
            horizontalVelocity.components[1] = 0.0f;
            float vSpeed = horizontalVelocity.length();
            if (vSpeed > 0.001f) {
                float newSpeed = vSpeed - (vSpeed * 8.0f * ticksSec);
                if (newSpeed > speedLimit) newSpeed = speedLimit;
                if (newSpeed <= 0.001f) {
                    velocity.components[0] = 0.0f;
                    velocity.components[2] = 0.0f;
                } else {
                    horizontalVelocity.normalize(newSpeed);
                    velocity.components[0] = horizontalVelocity.components[0];
                    velocity.components[2] = horizontalVelocity.components[2];
                }
            }
        } else {
            // In the air, input is discarded, so only existing velocity moves the creature
            // horizontally.
            inputVelocity.components[0] = 0.0f;
            inputVelocity.components[1] = 0.0f;
            inputVelocity.components[2] = 0.0f;
        }
        // moveDelta becomes the horizontal target position from velocity plus input for this tick.
        moveDelta.copy(velocity);
        moveDelta.components[1] = 0.0f;
        moveDelta.scale(ticksSec);
        inputVelocity.scale(ticksSec);
        moveDelta.add(inputVelocity);
        moveDelta.add(transform.position);
        prevPosition.copy(transform.position);
        // slideActor is skipped when nothing would move.
        if (velocity.components[0] != 0.0f || velocity.components[1] != 0.0f
                || velocity.components[2] != 0.0f || inputVelocity.components[0] != 0.0f
                || inputVelocity.components[1] != 0.0f || inputVelocity.components[2] != 0.0f) {
            world.rules.slideActor(this, moveDelta);
        }
        // Velocity is rebuilt from the actual displacement after sliding, so any shortening by
        // slideActor is reflected in the next tick.
        float invDt = 1000.0f / deltaTime;
        velocity.set(
            (transform.position.components[0] - prevPosition.components[0]) * invDt,
            velocity.components[1],
            (transform.position.components[2] - prevPosition.components[2]) * invDt
        );
        moveDelta.copy(transform.position);
        // In the air, gravity of -128 units/s² builds vertical velocity. On the ground, vertical
        // velocity stays zero and a fixed downward probe of 128×ticksSec checks for ground.
        if ((flags & 8) == 0) {
            velocity.components[1] += ticksSec * -128.0f;
            moveDelta.components[1] += velocity.components[1] * ticksSec;
        } else {
            velocity.components[1] = 0.0f;
            moveDelta.components[1] += ticksSec * -128.0f;
        }
        // If moveActor returns true while falling or resting, the creature lands: flag 8 and
        // layerMask bit 0x1000000 are set. True while rising zeroes vertical velocity and leaves
        // it airborne. -9 and -16777217 are the complements of those two bits.
        if (world.rules.moveActor(this, moveDelta)) {
            if (velocity.components[1] <= 0.0f) {
                flags |= 8;
                layerMask |= 16777216;
            } else {
                velocity.components[1] = 0.0f;
                flags &= -9;
                layerMask &= -16777217;
            }
        } else {
            flags &= -9;
            layerMask &= -16777217;
        }
        // Flags 0x80/0x100 give a yaw rate of ±turnAccel radians per second. Each changed angle
        // wraps into [-π, π]; for example, 3.1 plus 0.1 becomes about -3.083.
        acceleration.setAll(0.0f);
        if ((flags & 0x80) != 0) {
            acceleration.components[1] += turnAccel;
        }
        if ((flags & 0x100) != 0) {
            acceleration.components[1] -= turnAccel;
        }
        for (int i = 0; i < 3; i++) {
            if (acceleration.components[i] != 0.0f) {
                position.components[i] += ticksSec * acceleration.components[i];
                if (position.components[i] > 3.141592653589793) {
                    position.components[i] -= 6.283185307179586;
                }
                if (position.components[i] < -3.141592653589793) {
                    position.components[i] += 6.283185307179586;
                }
            }
        }
    }

    // Translate input bits into movement flags; bit 0x100 switches turning to strafing
    public void applyInputFlags(int inputFlags) {
        // world.spawner.clearFlags is called first, and this method only sets bits, never clears
        // them.
        world.spawner.clearFlags(this);
        if ((inputFlags & 0x40) != 0) flags |= 0x40;        // backward
        if ((inputFlags & 2)    != 0) flags |= 0x20;        // forward
        // Without input bit 0x100, inputs 4 and 0x20 turn the creature; with it, the same inputs
        // strafe.
        if ((inputFlags & 0x100) == 0) {                    // turn
            if ((inputFlags & 4)  != 0) flags |= 0x80;
            if ((inputFlags & 0x20) != 0) flags |= 0x100;
        } else {                                             // strafe
            if ((inputFlags & 4)  != 0) flags |= 0x200000;
            if ((inputFlags & 0x20) != 0) flags |= 0x400000;
        }
        if ((inputFlags & 0x200) != 0) flags |= 0x1;
        if ((inputFlags & 0x400) != 0) flags |= 0x4000;
    }

    // Apply a received entity snapshot
    public void copyState(Particle src) {
        // An EntityState with a nonzero slot sets the blend time in milliseconds, and a zero slot
        // keeps the current one. Any other Particle sets the timer to 0, so onEvent snaps straight
        // to restPosition.
        if (src instanceof EntityState) {
            EntityState state = (EntityState) src;
            if (state.slot != 0) {
                recoveryTimer = state.slot;
            }
        } else {
            recoveryTimer = 0;
        }
        restPosition.set(src.drag, src.inertia, src.bounce);
        // When flag 0x1000 is set, the actor is unregistered before transform.pair changes and
        // registered again afterward.
        if ((flags & 0x1000) != 0) unregister();
        for (int i = 0; i < 2; i++) {
            transform.pair[i] = src.counters[i];
        }
        if ((flags & 0x1000) != 0) register();
        position.set(src.height, src.alpha, src.life);
        velocity.set(src.speed, src.gravity, src.friction);
        // If the snapshot changes bit 0x1000, registration is switched to match before the flags
        // are replaced.
        if ((src.generation & 0x1000) != (flags & 0x1000)) {
            if ((flags & 0x1000) != 0) unregister();
            else register();
        }
        flags = src.generation;
        if (model != null && getAnimId() != src.layer) setAnim(src.layer);
        // Flag 0x800000 means place now: no blend, move to restPosition, drop all pending actions
        // and mark the queue flushed, so later steps apply one at a time without replay.
        if ((src.generation & 0x800000) == 0) {
            queueFlushed = false;
        } else {
            recoveryTimer = 0;
            transform.position.copy(restPosition);
            updateTransform();
            queueFlushed = true;
            if (pendingActions != null) pendingActions.setSize(0);
        }
    }

    // Interpolate toward restPosition, then refresh motion and animation state
    public void onEvent(int dt) {
        // Does nothing when flag 0x10 is set or the creature is dead.
        if ((flags & 0x10) != 0) return;
        if (health <= 0) return;
        // Clears bit 0x2000000; the Spy branch below sets it again.
        flags &= -33554433;
        // When dt covers the remaining blend time, the position snaps to restPosition.
        if (dt >= recoveryTimer) recoveryTimer = 0;
        if (recoveryTimer == 0) {
            transform.position.copy(restPosition);
        } else {
            // Each call closes the fraction dt/remaining of the gap, so the creature arrives just
            // as the timer reaches zero. For example, with 200 ms left and dt 50, it moves 1/4 of
            // the gap with 150 ms left, then 1/3 of the remaining gap, and so on.
            float t = dt / (float) recoveryTimer;
            recoveryTimer -= dt;
            returnDelta.copy(restPosition);
            returnDelta.subtract(transform.position);
            // A gap over 128 units is not blended; it snaps at once.
            if (returnDelta.length() > 128.0f) {
                transform.position.copy(restPosition);
                recoveryTimer = 0;
            } else {
                returnDelta.scale(t);
                transform.position.add(returnDelta);
            }
        }
        updateTransform();
        lifeTime = 3;
        // Animations 0, 1, 9 or any nonzero frame use the up vector with 0.707 and 5. Otherwise
        // the solve uses no vector and 3, and a Spy uses it only in animation 3.
        if (getAnimId() == 0 || getAnimId() == 1 || getAnimId() == 9 || frameIndex != 0) {
            MotionSolver.solve(transform.position, up, 0.707f, 128,
                transform.pair[0], 5, this);
            if (this instanceof Spy) {
                flags |= 33554432;
                lifeTime = 4;
                speed = 0.5f;
            }
        } else {
            if (this instanceof Spy) {
                if (getAnimId() == 3) {
                    MotionSolver.solve(transform.position, null, 0.0f, 128,
                        transform.pair[0], 3, this);
                    lifeTime = 2;
                }
            } else {
                MotionSolver.solve(transform.position, null, 0.0f, 128,
                    transform.pair[0], 3, this);
                lifeTime = 2;
            }
        }
        // When advanceFrame returns true for an animation above 1, it is held on its last frame.
        // HwGuy animation 4 is not held.
        if (advanceFrame(dt) && getAnimId() > 1) {
            if (this instanceof HwGuy) {
                if (getAnimId() != 4) {
                    frameIndex = model.boxes[animIndex].height - 1;
                    frameTime = 0;
                }
            } else {
                frameIndex = model.boxes[animIndex].height - 1;
                frameTime = 0;
            }
        }
        // progress runs from 0 toward 1 through animation 9, so speed fades from 1 toward 0.
        if (getAnimId() == 9) {
            Box entry = model.boxes[animIndex];
            float progress = (float) (entry.normals[frameIndex]
                    + entry.faces[frameIndex] + frameTime) / entry.depth;
            lifeTime = 1;
            speed = 1.0f - progress;
        }
    }

    // Queue a received input step; replay all pending steps from restPosition if not yet done
    public void enqueueAction(int actionFlags, int inputFlags, int amount) {
        // Input for a dead creature is ignored.
        if (health <= 0) return;
        lifeTime = 3;
        if (pendingActions == null) pendingActions = new Vector();
        // Only leading entries are checked, so an expired entry behind a still-due one stays in
        // the queue.
        while (pendingActions.size() > 0
                && ((PendingAction) pendingActions.elementAt(0)).dueTick <= currentTick) {
            pendingActions.removeElementAt(0);
        }
        // For a HwGuy, input bits 0x200 or 0x400 remove the forward (2) and backward (0x40) bits
        // from the step before it is queued.
        if (this instanceof HwGuy && (inputFlags & 0x600) != 0) {
            inputFlags = inputFlags & ~2 & ~0x40;
        }
        pendingActions.addElement(new PendingAction(inputFlags, actionFlags, amount));
        // Until flushed, every queued step is replayed from restPosition, each read from the
        // entry's actionFlags and amount. drag is the speed limit, weight the turn acceleration
        // and amount the deltaTime. After that, only the new step is applied.
        if (!queueFlushed) {
            transform.position.copy(restPosition);
            for (int i = 0; i < pendingActions.size(); i++) {
                int inFlags = ((PendingAction) pendingActions.elementAt(i)).actionFlags;
                amount = ((PendingAction) pendingActions.elementAt(i)).amount;
                applyInputFlags(inFlags);
                move(drag, weight, amount);
            }
            queueFlushed = true;
        } else {
            applyInputFlags(inputFlags);
            move(drag, weight, amount);
        }
        // The motion solve and frame handling match onEvent, except that animation 9 also sets bit
        // 0x2000000.
        if (getAnimId() == 0 || getAnimId() == 1 || getAnimId() == 9 || frameIndex != 0) {
            MotionSolver.solve(transform.position, up, 0.707f, 128,
                transform.pair[0], 5, this);
            if (this instanceof Spy) {
                lifeTime = 4;
                flags |= 33554432;
                speed = 0.5f;
            }
        } else {
            if (this instanceof Spy) {
                if (getAnimId() == 3) {
                    MotionSolver.solve(transform.position, null, 0.0f, 128,
                        transform.pair[0], 3, this);
                    lifeTime = 2;
                }
            } else {
                MotionSolver.solve(transform.position, null, 0.0f, 128,
                    transform.pair[0], 3, this);
                lifeTime = 2;
            }
        }
        if (advanceFrame(amount) && getAnimId() > 1) {
            if (this instanceof HwGuy) {
                if (getAnimId() != 4) {
                    frameIndex = model.boxes[animIndex].height - 1;
                    frameTime = 0;
                }
            } else {
                frameIndex = model.boxes[animIndex].height - 1;
                frameTime = 0;
            }
        }
        if (getAnimId() == 9) {
            Box entry = model.boxes[animIndex];
            float progress = (float) (entry.normals[frameIndex]
                    + entry.faces[frameIndex] + frameTime) / entry.depth;
            lifeTime = 1;
            speed = 1.0f - progress;
            flags |= 33554432;
        }
        // The proxy is synced before updateIdleBob runs, so it carries the bobOffset computed on
        // the previous call.
        syncBehavior(amount);
        updateIdleBob(amount);
    }
}
