/*
 * Checks each class's two weapons, splash damage, knockback, kills, respawns and frag scoring on a
 * server ticked by hand. Every test shares one server and its GameWorld, and clear() removes all
 * units, physics entities and logged events before each test. Tests spawn units with unit(), drive
 * one of them with tick(), catch its newest projectile with fired() or burst(), and compare the
 * damage with splash().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fallen.FallenMidlet;

/* Weapons, damage and scoring on the server of the shipped map d0 (LevelHarness: GameThread.initialize, ticked
   the way GameThread.run ticks). Units have no message sink, so each tick runs their onTick with the input
   flags set through applyInputFlags. The weapons aim through FallenMidlet.server's GameWorld. */
public class CombatTest {
    /**
     * Input bits for applyInputFlags, combined with | to press several at once.
     */
    static final int FIRE1 = 0x200, FIRE2 = 0x400, UP = 2;
    static GameThread server;
    static GameWorld world;
    static StringBuffer events = new StringBuffer();

    @BeforeClass
    public static void startServer() throws Exception {
        server = LevelHarness.start(0);
        FallenMidlet.server = server;
        world = server.gameLoop;
    }

    @Before
    public void clear() {
        for (int i = 0; i < world.units.length; i++) {
            if (world.units[i] != null) {
                world.removeUnit(i);
            }
        }
        server.session.physics.entities.setSize(0);
        events.setLength(0);
    }

    /* LevelHarness.tick with the unit's input, keeping the events each tick pushed as "type:param " */
    static void tick(int n, Creature unit, int input) {
        // Each step re-applies the input, then runs the world, the rules and the physics for 100
        // units of time in that order, logs that step's events, and broadcasts the state.
        for (int k = 0; k < n; k++) {
            if (unit != null) {
                unit.applyInputFlags(input);
            }
            world.update(100);
            server.session.rules.tick(100);
            server.session.physics.tickAll(100);
            for (int i = 0; i < server.session.events.size; i++) {
                GameEvent e = (GameEvent) server.session.events.items.elementAt(i);
                // Each event is logged as priority:flags followed by a space, so tests search for
                // strings such as 7:1 with the trailing space.
                events.append(e.priority + ":" + e.flags + " ");
            }
            world.broadcastState();
        }
    }

    /* a unit of the class spawned by the world, set down at (x, z) facing yaw, out of its spawn animation */
    static Creature unit(int type, float x, float z, float yaw) {
        Creature c = LevelHarness.spawn(type);
        LevelHarness.place(c, x, 32, z, yaw);
        // Ticks without input until bit 0x20000 clears on the new unit.
        while ((c.flags & 0x20000) != 0) {
            tick(1, null, 0);
        }
        return c;
    }

    static Link fired() {
        // Relies on a fired shot being the last physics entity added.
        return (Link) server.session.physics.entities.lastElement();
    }

    /* fires the shooter's FIRE1 projectile and ticks until it bursts */
    static Link burst(Creature shooter) {
        tick(1, shooter, FIRE1);
        Link shot = fired();
        // Allows at most 60 further ticks without fire input; the assertion fails if the shot has
        // not burst by then.
        for (int i = 0; i < 60 && !shot.flagged; i++) {
            tick(1, shooter, 0);
        }
        assertTrue(shot.flagged);
        return shot;
    }

    /* the splash damage rule (1 - d/192) * 100 for a unit at its distance from the burst point */
    static int splash(Creature c, Vector3 burst) {
        Vector3 d = new Vector3();
        d.copy(c.transform.position);
        d.subtract(burst);
        // For example, 96 units away gives (1 - 0.5) * 100 = 50, and 192 or more gives 0; the cast
        // truncates toward zero.
        return d.length() < 192 ? (int) ((1 - d.length() / 192) * 100) : 0;
    }

    static float z(Actor a) {
        return a.transform.position.components[2];
    }

    @Test
    public void gruntThrowsGrenadesThatBounceAndBurstAndFiresTheShotgun() {
        // Yaw 0 faces +z, so the target stands 500 units straight ahead.
        Creature grunt = unit(0, 256, -896, 0);
        Creature target = unit(2, 256, -396, 0);
        tick(1, grunt, FIRE1);
        Link grenade = fired();
        assertTrue(grenade instanceof Grenade);
        assertEquals(4, grunt.ammo1);
        assertTrue(events.toString().startsWith("7:1 "));
        boolean fell = false, bounced = false;
        int t = 0;
        for (; t < 50 && !grenade.flagged; t++) {
            tick(1, grunt, 0);
            fell |= grenade.velocity.components[1] < 0;
            // A bounce is an upward velocity after the grenade has once moved down.
            bounced |= fell && grenade.velocity.components[1] > 0;
        }
        assertTrue(bounced);
        assertTrue(grenade.flagged && t < 40);
        assertEquals(100 - splash(target, grenade.transform.position), target.energy);
        assertTrue(target.energy < 100);

        LevelHarness.place(target, 256, 32, -796, 0);
        int left = target.health + target.energy;
        // Twelve ticks of FIRE2 must leave ammo2 at 18 and take between 120 and 132 from health
        // and energy together.
        tick(12, grunt, FIRE2);
        assertEquals(18, grunt.ammo2);
        left -= target.health + target.energy;
        assertTrue(left >= 2 * 6 * 10 && left <= 2 * 6 * 11);
        assertTrue(events.indexOf("7:2 ") >= 0);
        grunt.ammo2 = 0;
        // With no ammo2, the count must stay at 0 rather than go negative.
        tick(12, grunt, FIRE2);
        assertEquals(0, grunt.ammo2);
    }

    @Test
    public void spyFiresTheBeamAndStrikesOnlyWithinMeleeRange() {
        Creature spy = unit(1, 256, -896, 0);
        Creature target = unit(2, 256, -696, 0);
        tick(12, spy, FIRE1);
        assertEquals(3, spy.ammo1);
        // The beam must take between 66 and 84 energy from 200 units away.
        assertTrue(target.energy >= 100 - 84 && target.energy <= 100 - 66);
        assertTrue(events.indexOf("6:1 ") >= 0);
        target.energy = 100;
        tick(12, spy, FIRE2);
        // FIRE2 does nothing from 200 units away, but at 50 units it must take between 33 and 42.
        assertEquals(100, target.energy);
        LevelHarness.place(target, 256, 32, -846, 0);
        tick(12, spy, FIRE2);
        assertTrue(target.energy >= 100 - 42 && target.energy <= 100 - 33);
        assertEquals(-1, spy.ammo2);
    }

    @Test
    public void hwguyFiresRocketsThatBurstOnTheTargetAndAChaingunThatStopsHim() {
        Creature hw = unit(2, 256, -896, 0);
        Creature target = unit(0, 256, -596, 0);
        tick(1, hw, FIRE1);
        Link rocket = fired();
        assertTrue(rocket instanceof Missile);
        assertEquals(4, hw.ammo1);
        assertTrue(events.toString().startsWith("7:4 "));
        float start = z(rocket);
        tick(1, hw, 0);
        // One tick of 100 moves the rocket 51.2 units along z, that is 0.512 units per unit of
        // time.
        assertEquals(51.2f, z(rocket) - start, 0.5f);
        for (int i = 0; i < 10 && !rocket.flagged; i++) {
            tick(1, hw, 0);
        }
        assertTrue(rocket.flagged);
        assertEquals(100 - splash(target, rocket.transform.position), target.energy);
        assertTrue(target.energy < 100);
        // The shooter, 300 units behind the target, must keep full energy.
        assertEquals(100, hw.energy);

        LevelHarness.place(target, 256, 32, -796, 0);
        int left = target.health + target.energy;
        tick(10, hw, 0);
        tick(9, hw, FIRE2 | UP);
        assertEquals(47, hw.ammo2);
        // Holding UP with FIRE2 must leave the unit at its starting z while the nine ticks bring
        // ammo2 down to 47.
        assertEquals(-896, z(hw), 0.01f);
        left -= target.health + target.energy;
        // Damage over the nine ticks must lie between 36 and 48.
        assertTrue(left >= 3 * 12 && left <= 3 * 16);
        assertTrue(events.indexOf("7:3 ") >= 0);
    }

    @Test
    public void aKillSendsADeathEventScoresAFragAndRespawnsTheVictim() {
        Creature hw = unit(2, 256, -896, 0);
        Creature victim = unit(0, 256, -696, 0);
        victim.energy = 0;
        victim.health = 10;
        burst(hw);
        tick(2, hw, 0);
        assertTrue(events.indexOf("3:" + victim.unitIndex + " ") >= 0);
        assertEquals(1, hw.frags);
        assertEquals(0, victim.frags);
        assertEquals(100, victim.health);
        // The victim must respawn with full health and bit 0x10 clear, at x 0 with a z of
        // magnitude 896.
        assertEquals(0, victim.flags & 0x10);
        assertEquals(0, victim.transform.position.components[0], 0.01f);
        assertEquals(896, Math.abs(z(victim)), 0.01f);
    }

    @Test
    public void splashDamageFallsWithDistanceFromTheBurst() {
        Creature hw = unit(2, 256, -896, 0);
        Creature target = unit(0, 256, -746, 0);
        Link rocket = burst(hw);
        int near = splash(target, rocket.transform.position);
        // The shooter stands 150 units behind the target, so it must take less splash than the
        // target, but more than none.
        int far = splash(hw, rocket.transform.position);
        assertTrue(near > far && far > 0);
        assertEquals(100 - near, target.energy);
        assertEquals(100 - far, hw.energy);
    }

    @Test
    public void damageTakesEnergyFirstThenHealth() {
        Creature hw = unit(2, 256, -896, 0);
        Creature target = unit(0, 256, -746, 0);
        target.energy = 20;
        int damage = splash(target, burst(hw).transform.position);
        assertEquals(0, target.energy);
        // Energy absorbs the first 20 points and health takes the rest: for example, a 50-point
        // hit leaves energy 0 and health 100 + 20 - 50 = 70.
        assertEquals(100 + 20 - damage, target.health);
        assertEquals(100, hw.health);
        assertTrue(events.indexOf("7:6 ") >= 0);
        assertTrue(events.indexOf("7:8 ") >= 0);
    }

    @Test
    public void aBlowFromNoDirectionDamagesButPushesNowhere() {
        Creature target = unit(0, 256, -746, 0);
        // A null source with a zero direction must still take 10 from energy, but leave the force
        // at zero.
        Knockback.applyImpulse(target, null, 10, new Vector3(), false);
        assertEquals(90, target.energy);
        assertEquals(0, target.force.length(), 0);
    }

    @Test
    public void aSuicideCostsAFrag() {
        // Facing π means facing -z; a kill by the unit's own rocket must bring its frags to -1 and
        // still respawn it.
        Creature hw = unit(2, 256, -1040, (float) Math.PI);
        hw.energy = 0;
        hw.health = 50;
        burst(hw);
        tick(2, hw, 0);
        assertEquals(-1, hw.frags);
        assertTrue(events.indexOf("3:" + hw.unitIndex + " ") >= 0);
        assertEquals(100, hw.health);
    }
}
