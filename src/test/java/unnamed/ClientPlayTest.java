/*
 * Drives a running single-player game through emulated key events and checks movement, client
 * prediction, the HUD, sound and debris against the server's state. startSingleGame presses
 * through the menus and waits for a live game. The tests then share that one game and run in name
 * order, so each starts where the previous one left the units and settings. mine, bot and client
 * find the three creatures compared; at, ahead and left measure moves against a heading; hold and
 * startedWhileHeld press keys for a set time while the game threads run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import fallen.FallenMidlet;

/* A single-player game started from the menu with the keys (class hw guy), played through the phone's keys;
   the own client predicts its unit from the server's snapshots. The computer player is stopped after the start
   (no message sink: its unit stands still), so that it does not shoot into the measurements. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientPlayTest {
    /**
     * Key codes as the emulated display receives them; SELECT and STRAFE share -5, so holding
     * STRAFE means holding the select key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, STRAFE = -5, FIRE1 = -6, FIRE2 = -7;

    @BeforeClass
    public static void startSingleGame() throws Exception {
        MidletHarness.start();
        // menu 0: single player; menu 1: class grunt, spy, hw guy; down to START
        MidletHarness.press(SELECT);
        MidletHarness.press(SELECT);
        MidletHarness.press(SELECT);
        for (int i = 0; i < 4; i++) {
            MidletHarness.press(DOWN);
        }
        MidletHarness.press(SELECT);
        // Waits up to 30 s for the world to run with an active client creature, for the own unit
        // to exist with bit 0x20000 clear, and for the computer's unit to be alive.
        assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
            public boolean holds() {
                return FallenMidlet.world.running && FallenMidlet.world.frameGenerator.getActive() != null && mine() != null
                    && (mine().flags & 0x20000) == 0 && bot().health > 0;
            }
        }, 30000));
        assertTrue(mine() instanceof HwGuy);
        for (int i = 0; i < 2; i++) {
            bot().messageSink = null;
            bot().world.spawner.clearFlags(bot());
            Thread.sleep(150);
        }
    }

    /* the own unit on the server, the computer's unit, and the own unit as the client predicts it */
    static Creature mine() {
        // The own unit is whichever of the two slots has a PeerLink as its messageSink; the result
        // is null when neither does.
        for (int i = 0; i < 2; i++) {
            Creature c = FallenMidlet.server.gameLoop.units[i];
            if (c != null && c.messageSink instanceof PeerLink) {
                return c;
            }
        }
        return null;
    }

    static Creature bot() {
        Creature c = FallenMidlet.server.gameLoop.units[0];
        // Returns whichever slot is not the own unit; if mine() is null, this returns slot 0.
        return c == mine() ? FallenMidlet.server.gameLoop.units[1] : c;
    }

    static Creature client() {
        return FallenMidlet.world.frameGenerator.getActive();
    }

    static void hold(int ms, int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keys[i]);
        }
        Thread.sleep(ms);
        for (int i = 0; i < keys.length; i++) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keys[i]);
        }
        // Position reads by the caller come only after the game has had a further 300 ms past the
        // release.
        Thread.sleep(300);
    }

    /* how far a unit moved from (x, z) along its heading yaw: forward and to its left */
    static float ahead(Creature c, float[] from) {
        // Projects the move (dx, dz) onto (sin yaw, cos yaw): with yaw 0 the result is dz, and
        // with yaw π/2 it is dx.
        return (c.transform.position.components[0] - from[0]) * (float) Math.sin(from[2])
            + (c.transform.position.components[2] - from[1]) * (float) Math.cos(from[2]);
    }

    static float left(Creature c, float[] from) {
        return (c.transform.position.components[0] - from[0]) * (float) Math.cos(from[2])
            - (c.transform.position.components[2] - from[1]) * (float) Math.sin(from[2]);
    }

    static float[] at(Creature c) {
        // transform.position holds coordinates while position.components[1] holds the yaw, so the
        // triple is x, z and heading.
        return new float[] { c.transform.position.components[0], c.transform.position.components[2], c.position.components[1] };
    }

    @Test
    public void aKeysMoveTurnStrafeAndFire() throws Exception {
        Creature me = mine();
        float[] from = at(me);
        hold(250, UP);
        assertTrue(ahead(me, from) > 8);
        assertEquals(0, left(me, from), 1);
        from = at(me);
        hold(250, DOWN);
        assertTrue(ahead(me, from) < -8);
        from = at(me);
        hold(250, LEFT);
        // The sine of the yaw change must exceed 0.2, which means a left turn, while the unit
        // moves no more than 3 units along its old heading.
        assertTrue(Math.sin(me.position.components[1] - from[2]) > 0.2f);
        assertEquals(0, ahead(me, from), 3);
        from = at(me);
        hold(250, STRAFE, LEFT);
        // Holding STRAFE with LEFT must keep the heading (sine of the change within 0.001) and
        // move the unit sideways by more than 8.
        assertEquals(0, Math.sin(me.position.components[1] - from[2]), 0.001f);
        assertTrue(left(me, from) > 8);
        assertEquals(0, ahead(me, from), 1);
        int rockets = me.ammo1, bullets = me.ammo2;
        hold(100, FIRE2);
        assertEquals(bullets - 1, me.ammo2);
        hold(100, FIRE1);
        assertEquals(rockets - 1, me.ammo1);
    }

    @Test
    public void bClientPredictsItsMovesAndTheServerCorrectsThem() throws Exception {
        Creature me = client(), server = mine();
        EntitySync sync = FallenMidlet.world.frameGenerator;
        Hashtable predicted = new Hashtable(), acknowledged = new Hashtable();
        float[] from = at(me);
        float lead = 0;
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(UP);
        // Samples about once a millisecond for 600 ms while UP is held. It records where each side
        // puts the unit at each frame, and the largest distance by which the client runs ahead of
        // the server.
        for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(1)) {
            // sync.frame is read once before ahead() and once after it, because arguments evaluate
            // left to right; sample drops the reading when the frame changed in between.
            sample(predicted, sync.frame, ahead(me, from), sync.frame);
            sample(acknowledged, server.currentTick, ahead(server, from), server.currentTick);
            lead = Math.max(lead, ahead(me, from) - ahead(server, from));
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(UP);
        Thread.sleep(500);
        int compared = 0, missed = 0;
        for (Enumeration e = acknowledged.keys(); e.hasMoreElements();) {
            Object frame = e.nextElement();
            if (predicted.get(frame) != null) {
                compared++;
                // A frame counts as missed when the prediction and the server's position for it
                // differ by more than one unit; at most one miss may occur, over more than three
                // shared frames.
                if (Math.abs(((Float) predicted.get(frame)).floatValue() - ((Float) acknowledged.get(frame)).floatValue()) > 1) {
                    missed++;
                }
            }
        }
        assertTrue("lead " + lead, lead > 4);
        assertTrue("compared " + compared + " missed " + missed, compared > 3 && missed <= 1);
        assertEquals(server.transform.position.components[2], me.transform.position.components[2], 0.5f);
        // The 40-unit shift of the predicted x must be undone within 300 ms, so the client ends up
        // at the server's position rather than keeping its own.
        me.transform.position.components[0] += 40;
        Thread.sleep(300);
        assertEquals(mine().transform.position.components[0], me.transform.position.components[0], 0.5f);
    }

    /* keeps where a unit stood at a frame, when the frame read before and after it is the same */
    static void sample(Hashtable table, int frame, float ahead, int after) {
        if (frame == after) {
            table.put(Integer.valueOf(frame), Float.valueOf(ahead));
        }
    }

    @Test
    public void cHudShowsCountersWeaponIconsAndScoreboard() throws Exception {
        final Creature me = mine();
        me.health = 77;
        me.energy = 42;
        me.frags = 3;
        bot().frags = 2;
        final HudPanel hud = FallenMidlet.world.worldRenderer.hudPanel;
        // Waits up to 3 s for the values set above to reach the HUD slots and the own label.
        assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
            public boolean holds() {
                return hud.healthSlot.level == 77 && hud.energySlot.level == 42 && hud.labels != null
                    && hud.labels[me.unitIndex].text.endsWith(" 3");
            }
        }, 3000));
        assertEquals(me.ammo1, hud.leftSlot.level);
        assertEquals(me.ammo2, hud.rightSlot.level);
        assertEquals(58, hud.badge.meshIndex);
        assertEquals(59, hud.caption.meshIndex);
        // A label is the padded name followed by the frag count, so the own unit reads player   3
        // and the computer reads computer 2.
        assertEquals("player   3", hud.labels[me.unitIndex].text);
        assertEquals("computer 2", hud.labels[bot().unitIndex].text);
    }

    @Test
    public void dSoundPlayerPlaysEachEventsSoundOnlyWhenSoundIsOn() throws Exception {
        final Player[][] players = (Player[][]) MidletHarness.get(FallenMidlet.world.soundPlayer, "players");
        Creature me = mine();
        int bullets = me.ammo2;
        // Sound is still off here: firing must spend ammo2, yet sound 3 must not reach STARTED
        // within 600 ms.
        assertFalse(startedWhileHeld(FIRE2, 600, 3));
        assertTrue(me.ammo2 < bullets);
        GameConfig.sound = 1;
        try {
            assertTrue(startedWhileHeld(FIRE2, 3000, 3));
            // the clip is 0.1 s long
            assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
                public boolean holds() {
                    return players[3][0].getState() == Player.PREFETCHED && players[3][1].getState() == Player.PREFETCHED;
                }
            }, 1000));
            // face a side wall, so that the rocket bursts within earshot (1000 units)
            float turn = (float) Math.IEEEremainder(Math.PI / 2 - me.position.components[1], 2 * Math.PI);
            hold((int) (Math.abs(turn) / 1.3089969f * 1000), turn > 0 ? LEFT : RIGHT);
            // The rocket must start both sound 4 and sound 7 within 3 s.
            assertTrue(startedWhileHeld(FIRE1, 3000, 4, 7));
        } finally {
            GameConfig.sound = 0;
        }
        /* a death's sound is queued where the unit fell; a respawn may take the listener out of earshot before the
           player's thread runs, so the queue is read here */
        final QueuedSound[] queue = (QueuedSound[]) MidletHarness.get(FallenMidlet.world.soundPlayer, "queue");
        // With every queued entry marked -1, a later index 0 can only come from the death below;
        // the wait checks the first four entries.
        for (int i = 0; i < queue.length; i++) {
            queue[i].index = -1;
        }
        bot().health = 0;
        assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
            public boolean holds() {
                return queue[0].index == 0 || queue[1].index == 0 || queue[2].index == 0 || queue[3].index == 0;
            }
        }, 3000));
    }

    @Test
    public void eADeathsDebrisTakesTheBlowAndLeavesItAsItWas() throws Exception {
        EntitySync sync = FallenMidlet.world.frameGenerator;
        EntityPool pool = FallenMidlet.world.levelState.entityPool;
        // The client's entity list is read and changed while holding sync.lock, so no other code
        // holding that lock changes it meanwhile.
        synchronized (sync.lock) {
            Creature seen = (Creature) sync.entities.elementAt(bot().unitIndex);
            int count = pool.count;
            // A dispatch at the computer's client copy with a force of 10 along z must add one
            // pool entry per model column and leave that force on the creature.
            pool.dispatch(seen.transform.position, seen.transform.pair[0], new Vector3(0, 0, 10), 3, bot().unitIndex);
            assertEquals(count + seen.model.columns, pool.count);
            assertEquals(10, seen.force.components[2], 0);
        }
    }

    @Test
    public void fASoundWhoseClipIsMissingLeavesTheOthersPlaying() throws Exception {
        SoundPlayer sound = FallenMidlet.world.soundPlayer;
        final Player[][] players = (Player[][]) MidletHarness.get(sound, "players");
        Player[] explosion = players[7];
        // Sound 7 gets two empty player slots. Enqueueing it must not stop sound 6 from starting
        // within a second, and the original players are put back in finally.
        players[7] = new Player[2];
        GameConfig.sound = 1;
        try {
            sound.enqueue(7, FallenMidlet.world.frameGenerator.tmpPos);
            Thread.sleep(400);
            sound.enqueue(6, FallenMidlet.world.frameGenerator.tmpPos);
            assertTrue(MidletHarness.waitFor(() -> players[6][0].getState() == Player.STARTED || players[6][1].getState() == Player.STARTED, 1000));
        } finally {
            GameConfig.sound = 0;
            players[7] = explosion;
        }
    }

    /* holds the key and reads the states of SoundPlayer's own players until each of the sounds has been seen STARTED,
       for ms at most */
    static boolean startedWhileHeld(int key, int ms, int... sounds) throws Exception {
        Player[][] players = (Player[][]) MidletHarness.get(FallenMidlet.world.soundPlayer, "players");
        // The array is indexed by sound number, and |= keeps a sound marked as seen even if its
        // player stops before the others start.
        boolean[] seen = new boolean[players.length];
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        try {
            for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(1)) {
                boolean all = true;
                for (int sound : sounds) {
                    seen[sound] |= players[sound][0].getState() == Player.STARTED || players[sound][1].getState() == Player.STARTED;
                    all &= seen[sound];
                }
                if (all) {
                    return true;
                }
            }
            return false;
        } finally {
            // The key is released on every exit, including a timeout or an exception.
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        }
    }
}
