/*
 * Base state for a world object: transform, motion vectors, bounds, an animation cursor and links
 * into the world's spatial structure. Behaviour for each kind of object is left to subclasses
 * through init, onTick and onEvent. Bit 0x1000 of flags tracks whether the two pair slots are
 * linked in world.world, and every path here that changes transform.pair unlinks first and relinks
 * after. Animation counts down: frameTime stays negative while a frame shows, advanceFrame steps
 * frames, and getMeshes turns the time left into morph weights.
 */
package unnamed;

import javax.microedition.m3g.Mesh;

public abstract class Actor {

    // --- Core state ---
    public int state;
    public int flags;

    // --- Transform & motion ---
    public Pose transform;
    public Vector3 position;
    public Vector3 scale;
    public Vector3 contactNormal;
    public Vector3 velocity;
    public Vector3 acceleration;
    public Vector3 force;
    public float speed;

    // --- Bounding volumes ---
    public BoundingBox worldBounds;
    public BoundingBox currentBounds;

    // --- Model & animation ---
    public ModelData model;
    public MeshRange controller;
    public int animIndex;                 // index into model.sequences
    public int meshIndex;                 // derived: model.sequences[animIndex].frames[frameIndex]
    public int frameTime;
    public int frameIndex;
    public Frame attachment;
    public int pieceIndex;                  // initialized to -1

    // --- Rendering ---
    public SceneNode renderNode;

    // --- Collision ---
    public PairListener collisionListener;
    public int collisionMask;
    public int collisionFlags;
    public int layerMask;

    // --- World access ---
    public GameContext world;

    // --- Links ---
    public Actor[] children;              // initialized to new Actor[2]

    // --- Misc ---
    public int groupId;
    public int hitCount;
    public int lifeTime;
    private float[] weightBuffer;         // single-element array, used by getMeshes()

    // --- Constructor ---
    public Actor() {
        transform = new Pose();
        position = new Vector3();
        scale = new Vector3(1.0f, 1.0f, 1.0f);
        worldBounds = new BoundingBox();
        velocity = new Vector3();
        acceleration = new Vector3();
        force = new Vector3();
        contactNormal = new Vector3();
        weightBuffer = new float[1];
        children = new Actor[2];
        model = null;
        controller = null;
        attachment = null;
        collisionListener = null;
        pieceIndex = -1;
    }

    // --- Abstract methods (class-specific behavior) ---
    public abstract void init(boolean isServer);
    public abstract void onTick(int deltaTime);
    public abstract void onEvent(int dt);

    // --- Transform ---
    public void updateTransform() {
        // World bounds are always the position plus a local box. The first available of model and
        // attachment supplies that box, and currentBounds is pointed at it, because moving code
        // sweeps with currentBounds.
        if (model != null) {
            worldBounds.min.setFromFloats(transform.position);
            worldBounds.min.add(model.bounds.min);
            worldBounds.max.setFromFloats(transform.position);
            worldBounds.max.add(model.bounds.max);
            currentBounds = model.bounds;
        } else if (attachment != null) {
            worldBounds.min.setFromFloats(transform.position);
            worldBounds.min.add(attachment.matrix.min);
            worldBounds.max.setFromFloats(transform.position);
            worldBounds.max.add(attachment.matrix.max);
            currentBounds = attachment.matrix;
        } else {
            // With neither source the box is fixed at ±16 << 16 on the first and third components
            // and ±32 << 16 on the second, so it is twice as tall as it is wide; currentBounds
            // keeps what it held before.
            worldBounds.min.setFromFloats(transform.position);
            worldBounds.min.components[0] -= 16 << 16;
            worldBounds.min.components[1] -= 32 << 16;
            worldBounds.min.components[2] -= 16 << 16;
            worldBounds.max.setFromFloats(transform.position);
            worldBounds.max.components[0] += 16 << 16;
            worldBounds.max.components[1] += 32 << 16;
            worldBounds.max.components[2] += 16 << 16;
        }
    }

    // --- Spatial pair registration ---
    public void unregister() {
        // The 0x1000 test makes both methods idempotent: a second unregister, or register on a
        // linked actor, does nothing. Slots holding -1 are skipped, and the slot index is passed
        // along with each call.
        if ((flags & 0x1000) == 0) return;
        flags &= ~0x1000;
        for (int i = 0; i < 2; i++) {
            if (transform.pair[i] != -1) {
                world.world.unlinkNode(transform.pair[i], this, i);
            }
        }
    }

    public void register() {
        if ((flags & 0x1000) != 0) return;
        flags |= 0x1000;
        for (int i = 0; i < 2; i++) {
            if (transform.pair[i] != -1) {
                world.world.linkNode(transform.pair[i], this, i);
            }
        }
    }

    // --- Animation helpers ---
    public int getAnimId() {
        return model.boxes[animIndex].width;
    }

    public int getFrameMesh() {
        return model.boxes[animIndex].outlines[frameIndex];
    }

    public void setAnim(int animId) {
        if (model == null) return;
        // Asking for the animation already playing keeps the current frame and time; an id with no
        // match leaves everything unchanged.
        if (animIndex != -1 && model.boxes[animIndex].width == animId) return;
        for (int i = 0; i < model.boxCount; i++) {
            if (model.boxes[i].width == animId) {
                animIndex = i;
                resetFrame();
                return;
            }
        }
    }

    public boolean advanceFrame(int dt) {
        boolean looped = false;
        // Example: a frame of duration 100 starts at -100; dt 60 gives -40, another 60 gives 20,
        // which moves to the next frame and reloads minus its duration, dropping the 20 overshoot.
        // Reaching the count in height wraps to frame 0 and returns true.
        frameTime += dt;
        if (frameTime > 0) {
            frameIndex++;
            if (frameIndex == model.boxes[animIndex].height) {
                frameIndex = 0;
                looped = true;
            }
            frameTime = -model.boxes[animIndex].faces[frameIndex];
            meshIndex = getFrameMesh();
        }
        return looped;
    }

    public void resetFrame() {
        frameIndex = 0;
        // Refreshing meshIndex here lets getMeshes read the new frame at once.
        frameTime = -model.boxes[animIndex].faces[frameIndex];
        meshIndex = getFrameMesh();
    }

    // --- Particle sync ---
    public void copyState(Particle src) {
        if (src == null) return;

        transform.position.set(src.drag, src.inertia, src.bounce);
        // Unlink before overwriting the pair ids so the old slots are removed, then relink with
        // the new ones.
        if ((flags & 0x1000) != 0) unregister();
        for (int i = 0; i < 2; i++) {
            transform.pair[i] = src.counters[i];
        }
        if ((flags & 0x1000) != 0) register();

        position.set(src.height, src.alpha, src.life);
        velocity.set(src.speed, src.gravity, src.friction);

        // If the source's link bit differs, toggle our link so that the flags copied below, which
        // take that bit from the source, match the real link state.
        if ((src.generation & 0x1000) != (flags & 0x1000)) {
            if ((flags & 0x1000) != 0) unregister();
            else register();
        }
        if (model != null && getAnimId() != src.layer) {
            setAnim(src.layer);
        }
        // All source bits replace ours except 0x800000, which is never carried over.
        flags = src.generation & ~0x800000;
    }

    // --- Cleanup & mesh ---
    public void dispose() {
        // Returns the controller and render node to their cache and pool, then unlinks if linked;
        // the model reference is kept.
        if (controller != null && controller instanceof MultiMeshNode) {
            ModelCache.release((MultiMeshNode) controller);
        }
        if (renderNode != null) {
            MeshPool.release(renderNode);
            renderNode = null;
        }
        if ((flags & 0x1000) != 0) {
            unregister();
        }
    }

    public Mesh[] getMeshes() {
        if (model == null) return null;
        // Models without the loader flag use one stored mesh array per meshIndex, and flagged
        // models blend morph targets.
        if (!ModelLoader.modelFlags[model.modelId]) {
            return model.meshes[meshIndex];
        }
        // Range checks without effect
        if (animIndex >= 0 && animIndex >= model.boxCount) {}
        if (frameIndex >= 0 && frameIndex >= model.boxes[animIndex].height) {}
        if (meshIndex >= 0 && meshIndex >= model.rows) {}

        // t is the elapsed fraction of the frame, since frameTime rises from minus the duration to
        // zero. Example: duration 100 and frameTime -25 give (100 - 25) / 100 = 0.75. Clamping
        // covers values past either end.
        float t = (float)(model.boxes[animIndex].faces[frameIndex] + frameTime)
                / (float)model.boxes[animIndex].faces[frameIndex];
        if (t < 0.0f) t = 0.0f;
        if (t > 1.0f) t = 1.0f;

        // Every morph mesh of the current frame gets the same weight, both recorded in
        // morphWeights and applied through the one-element weightBuffer.
        for (int i = 0; i < model.morphMeshes[animIndex][frameIndex].length; i++) {
            model.morphWeights[animIndex][frameIndex][i] = t;
            weightBuffer[0] = t;
            model.morphMeshes[animIndex][frameIndex][i].setWeights(weightBuffer);
        }
        return (Mesh[]) model.morphMeshes[animIndex][frameIndex];
    }
}
