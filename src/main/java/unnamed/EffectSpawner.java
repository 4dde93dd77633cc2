/*
 * Queues sound 7 at a position and turns a pooled passive entity into a short-lived effect whose
 * transform slot holds the given model value. It then registers the effect and hands its position
 * to Spawner. updateEffect is the per-tick step that steps the animation and retires the entity
 * when it ends.
 */
package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

public class EffectSpawner {

    private static Random random = new Random();

    private EffectSpawner() {
    }

    public static void spawnEffect(Vector3 position, int model, Actor source) {
        FallenMidlet.world.soundPlayer.enqueue(7, position);

        PassiveEntity effect = source.world.entityPool.acquire();
        // If the pool is exhausted, the sound has already been queued but no effect appears.
        if (effect == null) {
            return;
        }

        effect.flags = 0x02120400;
        effect.layerMask = 0;
        effect.transform.position.copy(position);
        effect.velocity.setAll(0);
        effect.speedLevel = 5;
        effect.position.components[0] = random.nextFloat();
        effect.position.components[1] = random.nextFloat();
        effect.position.components[2] = random.nextFloat();
        effect.model = ModelLoader.getModel(11);
        effect.controller = null;
        effect.transform.pair[0] = model;
        // With a bound of 2, only slot 1 is reset to -1.
        for (int i = 1; i < 2; i++) {
            effect.transform.pair[i] = -1;
        }
        effect.animIndex = -1;
        effect.setAnim(0);
        effect.lifeTime = 5;
        effect.speed = 0;
        effect.register();

        Spawner.spawn(effect.transform.position, effect.transform.pair[0], 9);
    }

    /**
     * Returns 0 after unregistering when advanceFrame reports the animation is done, and 1 while
     * it is still running.
     */
    public static int updateEffect(PassiveEntity e, int time) {
        if (e.advanceFrame(time)) {
            e.unregister();
            return 0;
        }

        // For example, with normals 2, faces 3, frameTime 1 and depth 12, speed becomes 6 / 12 =
        // 0.5.
        e.speed =
            (float)(e.model.boxes[e.animIndex].normals[e.frameIndex] +
            e.model.boxes[e.animIndex].faces[e.frameIndex] +
            e.frameTime) /
            e.model.boxes[e.animIndex].depth;
        return 1;
    }
}
