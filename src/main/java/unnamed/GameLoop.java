/*
 * Runs its own thread that drives the game. Frames are spaced at least 30 ms apart, network
 * messages are polled, the entity frame generator is advanced with the current key state, and the
 * 3D scene is drawn with the menu on top. The constructor starts the thread itself, so fields
 * assigned later, such as client, frameGenerator and levelState, are read by run while other code
 * may still be setting them. A failure recorded anywhere in the loop is handled by reset on the
 * next processed frame.
 */
package unnamed;

import fallen.FallenMidlet;

public class GameLoop extends Thread
{
    public SoundPlayer soundPlayer;
    public NetClient client;
    /**
     * Volatile so that the loop thread sees a stop requested from another thread.
     */
    private volatile boolean stopped;
    /**
     * Set on network or frame-generation errors; the next processed frame calls reset, which
     * clears it again.
     */
    public boolean failed;
    public boolean running;
    public GameScreen platform;
    public ModelGroup modelGroup;
    public GameContext levelState;
    public WorldRenderer worldRenderer;
    public LevelScene levelScene;
    public EntitySync frameGenerator;
    /**
     * Milliseconds since the last processed frame, kept between 30 and 100 by run.
     */
    public int frameDeltaMs;

    public GameLoop(GameScreen platform)
    {
        System.gc();

        this.stopped = false;
        this.platform = platform;
        this.soundPlayer = new SoundPlayer();
        this.running = false;
        this.failed = false;
        this.modelGroup = new ModelGroup();

        this.worldRenderer = new WorldRenderer(this);

        // The thread starts here, before the constructor returns, so run can begin while client
        // and frameGenerator are still null.
        start();
    }

    public void requestStop()
    {
        this.stopped = true;
        try
        {
            this.worldRenderer.update();
            if (this.soundPlayer != null)
                this.soundPlayer.requestStop();
            // Blocks until run leaves its loop; any exception, including interruption, is ignored.
            this.join();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Tears down entity sync first, then level physics, rules and entities, then the shared mesh
     * and model pools and the scene, and finally the network link and camera, so the next session
     * starts empty.
     */
    public void reset()
    {
        this.running = false;

        if (frameGenerator != null)
        {
            frameGenerator.flushEntities();
            frameGenerator = null;
        }

        if (levelState != null)
        {
            levelState.physics.stop();
            levelState.rules.teardown();
            levelState.entityPool.clear();
            levelState = null;
        }

        MeshPool.clear();
        ModelCache.clear();
        worldRenderer.clearScene();

        this.modelGroup.clear();
        if (this.client != null)
        {
            this.client.disconnect();
        }
        this.client = null;
        this.platform.resetCamera();

        this.failed = false;
        System.gc();
    }

    public void run()
    {
        long currentTime = System.currentTimeMillis();

        while (!this.stopped)
        {
            try
            {
                yield();
                long timeNow = System.currentTimeMillis();
                // Skipped frames leave currentTime unchanged, so the delta accumulates: checks at
                // 10 and 25 ms are skipped, and the check at 31 ms uses a delta of 31.
                frameDeltaMs = (int) (timeNow - currentTime);
                if (frameDeltaMs < 30)
                    continue;

                // Only a processed frame advances the reference time; a 250 ms stall is then
                // handled as a single 100 ms step.
                currentTime = timeNow;
                if (frameDeltaMs > 100)
                {
                    // cap the time step at 100 ms
                    frameDeltaMs = 100;
                }

                int keys = this.platform.getKeyState(false);

                // Error handling
                if (this.failed)
                {
                    reset();
                    FallenMidlet.clientStatus = "disconnected";
                    continue;
                }

                // Before a level runs, only the menu is drawn, over an empty target.
                if (!this.running)
                {
                    this.worldRenderer.renderToTarget(null);
                    FallenMidlet.menu.render();
                    this.worldRenderer.flushToScreen();
                }
                if (this.client != null && this.client.connected)
                {
                    if (!this.client.receiveMessages())
                    {
                        FallenMidlet.clientStatus = "error\nnetwork io\nfailed";
                        this.failed = true;
                    }
                    else
                    {
                        // Wait until it actually starts before generating ticks
                        if (!this.running)
                        {
                            // Connected but not yet running: messages are polled, but no frames
                            // are generated or drawn.
                            this.failed = false;
                            continue;
                        }

                        boolean generated = false;
                        // Result 0 means a frame was produced and 2 a fatal error; any other value
                        // neither draws nor fails.
                        switch (this.frameGenerator.advance(keys, frameDeltaMs))
                        {
                            case 0:
                                generated = true;
                                break;
                            case 2:
                                this.failed = true;
                                this.client = null;
                                FallenMidlet.clientStatus = "error\ncould not\ngenerate\nframe";
                                break;
                        }
                        this.soundPlayer.setListenerPosition(this.frameGenerator.tmpPos);

                        // When renderToTarget returns false, drawing and texture animation are
                        // skipped for this frame.
                        if (generated && this.worldRenderer.renderToTarget(this.frameGenerator.getActive()))
                        {
                            try
                            {
                                // Sector nodes, layers and scene are drawn in that order, and then
                                // the menu on top.
                                this.worldRenderer.renderSectorNodes(this.frameGenerator.targetId, this.platform.graphics3D);
                                this.worldRenderer.renderLayers(this.frameGenerator.getActive(), this.frameGenerator.targetId, this.platform.graphics3D);
                                this.worldRenderer.renderScene(this.frameGenerator.tracker, this.platform.graphics3D);

                                FallenMidlet.menu.render();
                            }
                            catch (Exception e)
                            {
                            }
                            // Flushed even if a draw step threw, so a partial frame can be shown.
                            this.worldRenderer.flushToScreen();
                            TextureBank.animate(frameDeltaMs);
                        }
                    }
                }
                else if (this.client != null && !this.client.connected)
                {
                    // Try to resume connection
                    if (this.client.tryConnect())
                    {
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception abandons only the current frame; the loop keeps running.
                continue;
            }
        }
    }
}
