/*
 * Runs a game session on its own thread. run first calls initialize, which builds the session,
 * loads the level, sets up the rules and opens the network listener. It then loops in 100 ms
 * ticks: update, rule tick, physics tick, state broadcast. cleanup tears everything down and marks
 * the thread finished. Another thread stops the loop through requestStop, which sets a shared
 * volatile flag and waits for the thread to end.
 */
package unnamed;

import fallen.FallenMidlet;

public class GameThread extends Thread {

    public boolean finished;
    private boolean running;
    private boolean loaded;
    /**
     * Volatile because requestStop writes it from another thread while run polls it on each tick.
     */
    private volatile boolean stopRequested;
    public int levelId;
    public GameContext session;
    public GameWorld gameLoop;

    public GameThread() {
        this.running = true;
        this.loaded = false;
        this.finished = false;
        this.stopRequested = false;
        this.levelId = -1;
    }

    /**
     * A failed level load or listener open sets stopRequested and returns false. An exception
     * returns false without setting it. Either way run goes straight to cleanup.
     */
    public boolean initialize() {
        Runtime.getRuntime();

        try {
            levelId = GameConfig.mapIndex;

            session = new GameContext(
                new SlideSolver(), new Mover(), new EntityList(), null, new ZoneTree(), new Geometry(), new EventQueue()
            );

            if (!LevelLoader.loadLevel(levelId, session.world, session.zones, session.rules)) {
                stopRequested = true;
                return false;
            }

            session.rules.setup(session, true);

            gameLoop = new GameWorld(this);
            if (!gameLoop.openListener()) {
                stopRequested = true;
                return false;
            }

            System.gc();
            loaded = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Blocks until run has returned. Calling it on the game thread itself would wait for its own
     * end, so it must come from another thread.
     */
    public void requestStop() {
        stopRequested = true;
        try {
            join();
        } catch (Exception e) {
        }
    }

    /**
     * If initialize failed before gameLoop was built, gameLoop.stop() throws and the catch skips
     * the remaining resets. running, finished and the status string are still set.
     */
    private void cleanup() {
        try {
            loaded = false;
            gameLoop.stop();
            gameLoop = null;
            session = null;
            levelId = -1;
            System.gc();
        } catch (Exception e) {
        }

        running = false;
        finished = true;
        FallenMidlet.serverStatus = "server terminated";
    }

    public void run() {
        Runtime.getRuntime();
        setPriority(Thread.MAX_PRIORITY);

        if (!initialize()) {
            cleanup();
            return;
        }

        gameLoop.markStarted();

        // Fixed 100 ms ticks until stopped or the loop reports it is done
        while (!stopRequested) {
            try {
                long frameStart = System.currentTimeMillis();
                FallenMidlet.counter = 100;
                // The loop breaks only when update returns false and markStopped also returns
                // false. If markStopped returns true, the tick continues.
                if (!gameLoop.update(100) && !gameLoop.markStopped()) {
                    break;
                }

                session.rules.tick(100);
                session.physics.tickAll(100);
                gameLoop.broadcastState();

                long frameTime = System.currentTimeMillis() - frameStart;

                // Sleeps for the rest of the 100 ms budget. A 30 ms frame sleeps 70 ms, and a
                // frame of 100 ms or more only yields.
                if (frameTime < 100) {
                    Thread.sleep(100 - frameTime);
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {
                continue;
            }
        }

        gameLoop.closeAll();
        cleanup();
    }
}
