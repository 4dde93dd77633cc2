package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import fallen.FallenMidlet;

/* The level entities that only the client runs (the tram and the scenery), in a single-player game started from the
   menu. Its own JVM: the game's server thread shares the statics that LevelTest's servers use. */
public class LevelClientTest {
    @Before
    public void startSinglePlayer() throws Exception {
        MidletHarness.start();
        if (!FallenMidlet.world.running) {
            MidletHarness.press(-5); // menu 0: single player
            for (int i = 0; i < 4; i++) {
                MidletHarness.press(-2); // down to START
            }
            MidletHarness.press(-5);
            assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
                public boolean holds() {
                    return FallenMidlet.world.running;
                }
            }, 20000));
        }
    }

    private static Actor find(Class type) {
        Actor[] actors = FallenMidlet.world.levelState.rules.actors;
        for (int i = 0;; i++) {
            if (type.isInstance(actors[i])) {
                return actors[i];
            }
        }
    }

    @Test
    public void sceneryAnimates() throws Exception {
        final Actor fan = find(Spinner.class);
        final Actor organic = find(OrganicProp.class);
        final float yaw = fan.position.components[1];
        final int frame = organic.frameIndex;
        assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
            public boolean holds() {
                return fan.position.components[1] != yaw && organic.frameIndex != frame;
            }
        }, 2000));
        // the grid, the pipe and the group stand in the scene
        assertNotNull(find(GridProp.class).renderNode);
        assertNotNull(find(PipeProp.class).renderNode);
        assertNotNull(find(GroupEntity.class).renderNode);
    }

    @Test
    public void tramAppearsRunsItsWayAndWaitsAgain() throws Exception {
        final Tram tram = (Tram) find(Tram.class);
        tram.timer = 100; // instead of its 15 to 25 s wait
        assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
            public boolean holds() {
                return (tram.flags & 0x1000) != 0 && tram.transform.position.components[2] > tram.origin.components[2] + 100;
            }
        }, 2000));
        assertEquals(tram.origin.components[0], tram.transform.position.components[0], 0.01f); // along its heading +z
        assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
            public boolean holds() {
                return (tram.flags & 0x1000) == 0;
            }
        }, 6000));
        assertTrue(tram.transform.position.components[2] > tram.origin.components[2] + 2048);
        assertTrue(tram.timer >= 15000);
    }
}
