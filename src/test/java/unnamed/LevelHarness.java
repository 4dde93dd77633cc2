package unnamed;

import static org.junit.Assert.assertTrue;

/* A server on a shipped map, set up by GameThread.initialize and ticked with the calls of GameThread.run, with the
   computer player taken out so that only the test's unit plays. */
public class LevelHarness {
    public static GameThread server;

    public static GameThread start(int map) throws Exception {
        MidletHarness.start();
        GameConfig.mapIndex = map;
        GameConfig.singlePlayer = true;
        server = new GameThread();
        assertTrue(server.initialize());
        server.gameLoop.removeUnit(0);
        return server;
    }

    /* closes the server's listen connection, as GameThread's cleanup does */
    public static void stop() {
        server.gameLoop.stop();
    }

    /* a unit of the class (0 grunt, 1 spy, 2 hwguy) with no message sink: GameWorld.update ticks it directly */
    public static Creature spawn(int type) {
        return server.gameLoop.units[server.gameLoop.spawnUnit(null, "test", type)];
    }

    /* puts the actor at rest at (x, y, z) facing yaw, in the sectors there */
    public static void place(Actor actor, float x, float y, float z, float yaw) {
        actor.unregister();
        actor.transform.position.set(x, y, z);
        actor.position.components[1] = yaw;
        actor.velocity.set(0, 0, 0);
        for (int i = 0; i < 2; i++) {
            actor.transform.pair[i] = server.session.world.findFreeForShape(actor.transform.position, -1, false, i);
        }
        actor.updateTransform();
        actor.register();
    }

    /* ticks of GameThread.run, 100 ms each */
    public static void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.gameLoop.update(100);
            server.session.rules.tick(100);
            server.session.physics.tickAll(100);
            server.gameLoop.broadcastState();
        }
    }
}
