package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

import javax.microedition.m3g.Transformable;

/**
 * Spawning and per-tick update of pooled actors that are
 * moved by their velocity and animated through mesh pages.
 */
public class Spawner {

    /** Random for the initial roll angle. */
    private static Random random = new Random();

    /** Scratch vectors. */
    private static Vector3 scratchPos = new Vector3();
    private static Vector3 scratchDir = new Vector3();
    private static Vector3 scratchVel = new Vector3();

    private Spawner() {}

    /**
     * Spawn an actor: acquire it, configure it,
     * load its mesh, register.
     *
     * @param pos  spawn position
     * @param type initial value of transform.pair[0]
     * @param mesh id passed to ModelCache.acquire
     */
    public static void spawn(Vector3 pos, int type, int mesh) {
        PassiveEntity bullet = FallenMidlet.world.levelState.entityPool.acquire();
        if (bullet == null) return;

        bullet.flags = 0x2000400;
        bullet.transform.pair[0] = type;
        for (int i = 1; i < 2; i++) {
            bullet.transform.pair[i] = -1;
        }
        bullet.layerMask = 0;

        bullet.transform.position.copy(pos);
        bullet.velocity.setAll(0.0f);
        bullet.speedLevel = 2;
        bullet.meshIndex = 0;
        bullet.model = null;
        bullet.controller = null;

        // load render mesh
        ModelGroup gfx = FallenMidlet.world.modelGroup;
        MultiMeshNode meshNode = ModelCache.acquire(mesh);
        if (meshNode != null) {
            meshNode.selectMesh(0);
        }
        bullet.renderNode = meshNode != null ? new SceneNode(meshNode.group) : null;
        bullet.controller = meshNode;
        bullet.position.components[2] = random.nextFloat() * 6.2831855f;

        if (bullet.controller != null) {
            bullet.cooldown = bullet.controller.count;
        } else {
            bullet.cooldown = -1;
        }

        bullet.transform.pair[0] = type;
        bullet.collisionMask = 0;
        bullet.register();
    }

    /**
     * Move an actor by its velocity, animate through mesh pages.
     * Returns 0 when its time runs out or the spatial query fails, 1 otherwise.
     */
    public static int advance(PassiveEntity bullet, int deltaTime, Vector3 target) {
        bullet.unregister();
        bullet.cooldown -= deltaTime;

        if (bullet.cooldown <= 0) {
            return 0;
        }

        // compute current mesh page for animation
        bullet.collisionMask = (bullet.controller.count - bullet.cooldown)
                * (bullet.controller.meshes.length - 1)
                / bullet.controller.count;

        if (bullet.collisionMask == bullet.controller.meshes.length) {
            return 0;
        }

        // integrate velocity
        for (int i = 0; i < 3; i++) {
            scratchPos.components[i] = bullet.transform.position.components[i]
                    + bullet.velocity.components[i] * deltaTime * 0.001f;
        }

        // query spatial grid
        bullet.transform.pair[0] = bullet.world.world.findFreeForShape(
            scratchPos, bullet.transform.pair[0], true, 0);
        if (bullet.transform.pair[0] == -1) {
            return 0;
        }

        bullet.transform.position.copy(scratchPos);

        // update render node
        ModelGroup gfx = FallenMidlet.world.modelGroup;
        bullet.renderNode.setVisible(false);
        ((MultiMeshNode) bullet.controller).selectMesh(bullet.collisionMask);

        Transformable transform = bullet.controller.meshes[bullet.collisionMask];
        scratchDir.copy(target);
        scratchDir.subtract(bullet.transform.position);

        scratchVel.copy(scratchDir);
        scratchVel.components[1] = 0.0f;

        float horiz = scratchVel.length();
        float toDegrees = 57.295776f;
        float yaw = Atan2Table.atan2(scratchDir.components[2], scratchDir.components[0]);
        float pitch = Atan2Table.atan2(horiz, scratchDir.components[1]);

        transform.setTranslation(
            bullet.transform.position.components[0],
            bullet.transform.position.components[1],
            bullet.transform.position.components[2]);
        transform.setOrientation(pitch * toDegrees,
            (float) Math.cos(-yaw + Math.PI), 0.0f,
            (float) Math.sin(-yaw + Math.PI));
        transform.postRotate(yaw * toDegrees + 180.0f, 0.0f, 1.0f, 0.0f);
        transform.postRotate(bullet.position.components[2] * toDegrees, 0.0f, 0.0f, 1.0f);
        transform.setScale(
            bullet.controller.scale,
            bullet.controller.scale,
            bullet.controller.scale);
        bullet.register();

        return 1;
    }
}
