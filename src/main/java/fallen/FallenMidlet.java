/*
 * Serves as the MIDlet entry point and holds the shared game objects in static fields that other
 * classes read, such as world, renderer, menu and the two status strings. The constructor resets
 * the lifecycle flags, and startApp starts a single background thread. That thread builds the
 * configuration, renderer, menu, lookup tables, models, level state and world, then polls every
 * 100 ms until an exit is requested. doExit and destroyApp only set a flag; the polling thread
 * does the teardown and calls notifyDestroyed.
 */
package fallen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ModelLoader;
import unnamed.GameScreen;
import unnamed.GameConfig;
import unnamed.ModelCache;
import unnamed.GameThread;
import unnamed.MenuThread;
import unnamed.GameLoop;
import unnamed.LevelLoader;
import unnamed.Atan2Table;

public class FallenMidlet extends MIDlet implements Runnable {
    public static FallenMidlet instance;
    public static GameThread server;
    public static GameLoop world;
    public static GameScreen renderer;
    public static MenuThread menu;
    private static Thread mainThread;
    private static Runtime runtime = Runtime.getRuntime();
    public static Object lock;
    private static boolean exitRequested = false;
    private static boolean startPending = true;
    private static boolean running = false;
    private static boolean busy = false;
    private static boolean dirty = false;
    public static int counter;
    public static String clientStatus;
    public static String serverStatus;

    public FallenMidlet() {
        System.gc();
        instance = this;
        exitRequested = false;
        running = false;
        startPending = true;
        busy = false;
        dirty = false;
        lock = new Object();
    }

    public void startApp() {
        // startPending is cleared on the first call, so a startApp that follows a pause does not
        // start a second main thread.
        if (startPending) {
            startPending = false;
            mainThread = new Thread(this);
            mainThread.start();
        }
    }

    public void doExit() {
        exitRequested = true;
    }

    public void pauseApp() {
        Display.getDisplay(this).setCurrent(null);
    }

    public void destroyApp(boolean unconditional) {
        running = false;
        if (mainThread != null) {
            // Only signals the polling loop in run; the stop calls and notifyDestroyed happen on
            // that thread.
            exitRequested = true;
        }
    }

    public void run() {
        try {
            System.gc();
            GameConfig.resetDefaults();
            renderer = new GameScreen();
            menu = new MenuThread(renderer);
            Atan2Table.loadTable();
            ModelCache.initialize();
            ModelLoader.loadAll();
            LevelLoader.reset();
            world = new GameLoop(renderer);
        } catch (Exception e) {}
        while (!exitRequested && !exitRequested) {
            // Drops the reference to a server thread that reports finished, so server is null
            // whenever no server is active.
            if (server != null && server.finished) server = null;
            try {
                Thread.sleep(100L);
            } catch (Exception e) {}
        }
        try {
            // Stops the world first, then any live server, then the menu; any exception here is
            // swallowed so notifyDestroyed is still reached.
            world.requestStop();
            if (server != null) server.requestStop();
            menu.shutdown();
        } catch (Exception e) {}
        System.err.println("ending properly");
        // Tells the application manager the MIDlet has ended; the manager does not call destroyApp
        // after this.
        notifyDestroyed();
    }
}
