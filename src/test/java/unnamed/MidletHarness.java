/*
 * Boots the MIDlet in MicroEmulator's headless host on a daemon thread, at most once per JVM, then
 * lets tests wait on conditions, press emulated keys and read private fields. Call start before
 * the other helpers, which reach FallenMidlet's statics and the emulator's display.
 */
package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;

import fallen.FallenMidlet;

/* Starts the MIDlet once per test JVM in MicroEmulator's headless host, the way the README's
   headless start does, and presses keys on the emulated phone. */
public class MidletHarness {
    private static boolean started;

    /**
     * Synchronized so concurrent first callers start a single host; every caller then waits up to
     * 20 s for the world and menu, and the wait's result is not checked.
     */
    public static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Thread host = new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "fallen.FallenMidlet" });
                }
            };
            host.setDaemon(true);
            host.start();
        }
        waitFor(new Condition() {
            public boolean holds() {
                return FallenMidlet.world != null && FallenMidlet.menu != null;
            }
        }, 20000);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 20 ms until the condition holds or the deadline passes; a zero timeout still
     * checks once.
     */
    public static boolean waitFor(Condition condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /* one key press as the phone delivers it: down, held for two menu polls, up */
    public static void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(250);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(250);
    }

    /**
     * A Class owner reads a static field; otherwise the instance's field is read. Superclasses are
     * tried in turn, and NoSuchFieldException is thrown once the chain ends.
     */
    public static Object get(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }
}
