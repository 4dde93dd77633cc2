package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import fallen.FallenMidlet;

/* EXITGAME ends the MIDlet, so it runs in a JVM of its own. */
public class MenuExitTest {
    @Test
    public void quitEndsTheMidletProperly() throws Exception {
        MidletHarness.start();
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            MidletHarness.press(-1); // from the first link up past the title: QUIT
            MidletHarness.press(-5);
            assertTrue(MidletHarness.waitFor(() -> ((Boolean) MidletHarness.get(FallenMidlet.instance, "destroyed")).booleanValue(), 5000));
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("ending properly"));
        assertFalse(FallenMidlet.menu.isAlive());
        assertFalse(FallenMidlet.world.isAlive());
        assertFalse(FallenMidlet.world.soundPlayer.isAlive());
    }
}
