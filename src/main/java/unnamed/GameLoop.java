package unnamed;

import fallen.FallenMidlet;

public class GameLoop extends Thread
{
    public SoundPlayer renderer;
    public NetClient scene;
    private boolean stopped;
    public boolean failed;
    public boolean running;
    public GameScreen platform;
    public ModelGroup inputManager;
    public GameContext2 levelState;
    public WorldRenderer threadSync;
    public ModelData3 audioManager;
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
        this.inputManager = new ModelGroup();

        this.threadSync = new WorldRenderer(this);

        start();
    }

    public void requestStop()
    {
        this.stopped = true;
        try
        {
            this.threadSync.stop();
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
            levelState.entities.stop();
            levelState.spawner.stop();
            levelState = null;
        }

        MeshPool.clear();
        ModelCache.clear();
        threadSync.reset();

        this.inputManager.clear();
        if (this.scene != null)
        {
            this.scene.disconnect();
        }
        this.scene = null;
        this.platform.reset();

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
                    this.threadSync.beginFrame(null);
                    FallenMidlet.context.present();
                    this.threadSync.endFrame();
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
                        switch (this.frameGenerator.step(keys, frameDeltaMs))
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
                        this.renderer.submit(this.frameGenerator.eventBuffer);

                        if (generated && this.threadSync.beginFrame(this.frameGenerator.getEntities()))
                        {
                            try
                            {
                                this.threadSync.drawLayer(this.frameGenerator.view, this.platform.graphics);
                                this.threadSync.drawEntities(this.frameGenerator.getEntities(), this.frameGenerator.view, this.platform.graphics);
                                this.threadSync.drawLayer(this.frameGenerator.hud, this.platform.graphics);

                                FallenMidlet.context.present();
                            }
                            catch (Exception e)
                            {
                            }
                            this.threadSync.endFrame();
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
