package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import fallen.FallenMidlet;

/* The computer player on a single-player server as STARTSINGLEGAME sets it up, ticked here as GameThread.run ticks it. */
public class ComputerPlayerTest {
    private GameThread server;

    private Creature computer(int type, int skill) throws Exception {
        MidletHarness.start();
        GameConfig.singlePlayer = true;
        GameConfig.botClass = type;
        GameConfig.botSkill = skill;
        GameConfig.mapIndex = 0;
        server = new GameThread();
        assertTrue(server.initialize());
        FallenMidlet.server = server;
        LevelHarness.server = server;
        return server.gameLoop.units[0];
    }

    @After
    public void stop() {
        server.gameLoop.stop();
    }

    private static Actor target(Creature computer) {
        return ((ComputerPlayer) computer.messageSink).currentTarget;
    }

    @Test
    public void itWalksToAStandingPlayerAimsFiresAndFragsIt() throws Exception {
        for (int type = 0; type < 3; type++) {
            Creature computer = computer(type, 0);
            LevelHarness.place(computer, 0, 40, -800, 0); // off the spawn points, where the player would telefrag it
            Creature player = LevelHarness.spawn(0); // a player who presses no key
            LevelHarness.place(player, 0, 40, 896, (float) Math.PI);
            int ammo = computer.ammo1 + computer.ammo2, ticks = 0;
            while (computer.frags == 0 && ticks++ < 1200) LevelHarness.tick(1);
            assertEquals("class " + type, 1, computer.frags);
            assertTrue(computer.ammo1 + computer.ammo2 < ammo);
            assertEquals(1, computer.transform.tag); // it crossed into the player's zone
            stop();
        }
    }

    @Test
    public void itTargetsItsLastAttackerOrTheNearestLivingEnemy() throws Exception {
        Creature computer = computer(0, 0);
        LevelHarness.place(computer, 0, 40, -100, (float) Math.PI);
        Creature player = LevelHarness.spawn(0);
        LevelHarness.place(player, 0, 40, -400, 0); // in front of it
        assertSame(player, targetFrom(computer));
        computer.ammo1 = 0; // out of ammo it still fights its last attacker
        computer.ammo2 = 0;
        computer.attacker = player;
        assertSame(player, targetFrom(computer));
        computer.attacker = null; // but seeks no enemy: it goes for an ammo pickup
        assertTrue(targetFrom(computer) instanceof MissilePickup);
        computer.attacker = computer; // its own splash is not an attacker
        assertTrue(targetFrom(computer) instanceof MissilePickup);
        computer.ammo1 = 5;
        computer.ammo2 = 20;
        computer.attacker = null;
        player.health = 0; // a dead enemy is no target
        assertTrue(targetFrom(computer) instanceof MissilePickup);
    }

    /* the target of one tick, with the computer player at (0, -100) facing -z */
    private static Actor targetFrom(Creature computer) {
        LevelHarness.place(computer, 0, 40, -100, (float) Math.PI);
        LevelHarness.tick(1);
        return target(computer);
    }

    @Test
    public void eachSkillChoosesThePickupItNeedsAndWalksThere() throws Exception {
        Creature computer = computer(0, 0); // easy: ammo only, the empty weapon's first
        computer.ammo2 = 0;
        LevelHarness.tick(1);
        assertTrue(target(computer) instanceof AmmoPickup);
        stop();
        computer = computer(0, 0);
        LevelHarness.place(computer, 0, 40, 896, (float) Math.PI);
        computer.ammo1 = 0;
        LevelHarness.tick(1);
        assertTrue(target(computer) instanceof MissilePickup);
        for (int i = 0; i < 300 && computer.ammo1 == 0; i++) LevelHarness.tick(1);
        assertEquals(5, computer.ammo1); // it walked from the north zone to the missile pickup in the south zone
        stop();
        computer = computer(0, 1); // medium: no energy before no FIRE1 ammo before no FIRE2 ammo
        computer.energy = 0;
        computer.ammo1 = 0;
        LevelHarness.tick(1);
        assertTrue(target(computer) instanceof Shield50Pickup || target(computer) instanceof Shield100Pickup);
        stop();
        computer = computer(0, 2); // hard: what is missing most, in per cent of the maximum
        computer.ammo1 = 20;
        computer.ammo2 = 25; // 50 % of 50 missing
        computer.energy = 60; // 60 % of 150 missing
        LevelHarness.tick(1);
        assertTrue(target(computer) instanceof Shield50Pickup || target(computer) instanceof Shield100Pickup);
    }
}
