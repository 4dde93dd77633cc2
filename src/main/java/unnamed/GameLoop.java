package unnamed;

import fallen.FallenMidlet;

public class GameLoop extends Thread
{
    public SoundPlayer renderer;
    public NetClient scene;
    private volatile boolean stopped;
    public boolean failed;
    public boolean running;
    public GameScreen platform;
    public ModelGroup modelGroup;
    public GameContext levelState;
    public WorldRenderer threadSync;
    public LevelScene audioManager;
    public EntitySync frameGenerator;
    public int frameDeltaMs;

    public GameLoop(GameScreen platform)
    {
        System.gc();

        this.stopped = false;
        this.platform = platform;
        this.renderer = new SoundPlayer();
        this.running = false;
        this.failed = false;
        this.modelGroup = new ModelGroup();

        this.threadSync = new WorldRenderer(this);

        start();
    }

    public void requestStop()
    {
        this.stopped = true;
        try
        {
            this.threadSync.update();
            if (this.renderer != null)
                this.renderer.requestStop();
            this.join();
        }
        catch (Exception e)
        {
        }
    }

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
            levelState.player.clear();
            levelState = null;
        }

        MeshPool.clear();
        ModelCache.clear();
        threadSync.clearScene();

        this.modelGroup.clear();
        if (this.scene != null)
        {
            this.scene.disconnect();
        }
        this.scene = null;
        this.platform.resetCamera();

        this.failed = false;
        System.gc();
    }

    public void run()
    {
        int frameReady = 0;
        int loadState = 0;
        long currentTime = System.currentTimeMillis();

        while (!this.stopped)
        {
            try
            {
                yield();
                long timeNow = System.currentTimeMillis();
                frameDeltaMs = (int) (timeNow - currentTime);
                if (frameDeltaMs < 30)
                    continue;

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

                if (!this.running)
                {
                    this.threadSync.renderToTarget(null);
                    FallenMidlet.context.render();
                    this.threadSync.flushToScreen();
                }
                if (this.scene != null && this.scene.connected)
                {
                    if (!this.scene.receiveMessages())
                    {
                        FallenMidlet.clientStatus = "error\nnetwork io\nfailed";
                        this.failed = true;
                    }
                    else
                    {
                        // Wait until it actually starts before generating ticks
                        if (!this.running)
                        {
                            this.failed = false;
                            continue;
                        }

                        boolean generated = false;
                        switch (this.frameGenerator.advance(keys, frameDeltaMs))
                        {
                            case 0:
                                generated = true;
                                break;
                            case 2:
                                this.failed = true;
                                this.scene = null;
                                FallenMidlet.clientStatus = "error\ncould not\ngenerate\nframe";
                                break;
                        }
                        this.renderer.setListenerPosition(this.frameGenerator.tmpPos);

                        if (generated && this.threadSync.renderToTarget(this.frameGenerator.getActive()))
                        {
                            try
                            {
                                this.threadSync.renderSectorNodes(this.frameGenerator.targetId, this.platform.graphics3D);
                                this.threadSync.renderLayers(this.frameGenerator.getActive(), this.frameGenerator.targetId, this.platform.graphics3D);
                                this.threadSync.renderScene(this.frameGenerator.tracker, this.platform.graphics3D);

                                FallenMidlet.context.render();
                            }
                            catch (Exception e)
                            {
                            }
                            this.threadSync.flushToScreen();
                            TextureBank.animate(frameDeltaMs);
                        }
                    }
                }
                else if (this.scene != null && !this.scene.connected)
                {
                    // Try to resume connection
                    if (this.scene.tryConnect())
                    {
                    }
                }
            }
            catch (Exception e)
            {
                continue;
            }
        }
    }
}
