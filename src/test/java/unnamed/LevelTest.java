package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

import org.junit.After;
import org.junit.Test;

import fallen.FallenMidlet;

/* Resources, maps and level entities on the server: each test runs a server on the shipped map (LevelHarness) */
public class LevelTest {
    private static final float PI = (float) Math.PI;
    private Creature unit;

    @After
    public void stopServer() {
        if (LevelHarness.server != null) {
            LevelHarness.stop();
            LevelHarness.server = null;
        }
    }

    @Test
    public void everyResourceLoadsAtStart() throws Exception {
        MidletHarness.start();
        // a model is counted, or its id kept, only once its whole file has been read
        assertEquals(ModelCache.resourcePaths.length, ModelCache.count);
        for (int i = 0; i < ModelLoader.modelPaths.length; i++) {
            assertEquals(i, ModelLoader.modelIds[i]);
        }
        assertTrue(HudPanel.meshes.length >= 139);
        Vector menus = (Vector) MidletHarness.get(FallenMidlet.menu, "menus");
        for (int i = 0; i < menus.size(); i++) {
            assertNotNull("menu " + i, menus.elementAt(i));
        }
        for (int map = 0; map < 6; map++) {
            assertNotNull("d" + map, LevelLoader.loadScene(map).decalMeshes);
        }
    }

    @Test
    public void sceneTexturesOutsideTheBankOrWithoutATargetAreLeftAlone() throws Exception {
        MidletHarness.start();
        Texture2D banked = new Texture2D(new Image2D(99, 1, 1)), other = new Texture2D(new Image2D(99, 1, 1));
        TextureBank.textures = new Texture2D[] { banked };
        TextureBank.textureModes = new int[] { 5 };
        TextureBank.textureTargets = new int[] { -1 };
        Appearance plain = new Appearance(), animated = new Appearance();
        plain.setTexture(0, other);
        animated.setTexture(0, banked);
        Mesh[] meshes = { (Mesh) HudPanel.meshes[0].duplicate(), (Mesh) HudPanel.meshes[0].duplicate() };
        for (int k = 0; k < meshes[0].getSubmeshCount(); k++) {
            meshes[0].setAppearance(k, plain);
            meshes[1].setAppearance(k, animated);
        }
        TextureBank.resolveTextures(meshes);
        TextureBank.applyTextureOverrides(meshes);
        assertSame(banked, TextureBank.textures[0]);
        assertNull(plain.getTexture(1));
        assertNull(animated.getTexture(1));
    }

    @Test
    public void menuTxtReachesEveryCommandAndSettingFromMenuZero() throws Exception {
        MidletHarness.start();
        Vector menus = (Vector) MidletHarness.get(FallenMidlet.menu, "menus");
        Vector open = new Vector();
        Vector found = new Vector();
        open.addElement(new Integer(0));
        for (int m = 0; m < open.size(); m++) {
            Vector items = ((ItemSelector) menus.elementAt(((Integer) open.elementAt(m)).intValue())).items;
            for (int i = 0; i < items.size(); i++) {
                Object item = items.elementAt(i);
                if (item instanceof IconLabel && !open.contains(new Integer(((IconLabel) item).number))) {
                    open.addElement(new Integer(((IconLabel) item).number));
                } else if (item instanceof MenuItem) {
                    found.addElement(MidletHarness.get(item, "commandName"));
                } else if (item instanceof OptionItem) {
                    found.addElement("CYCLE" + ((OptionItem) item).kind + "/" + ((OptionItem) item).labels.size());
                } else if (item instanceof DigitSetting) {
                    found.addElement("VALUE" + MidletHarness.get(item, "setting"));
                } else if (item instanceof NameEditor) {
                    found.addElement("STRING" + MidletHarness.get(item, "fieldId"));
                } else if (item instanceof KeyBinding) {
                    found.addElement("KEYBIND" + MidletHarness.get(item, "actionIndex"));
                }
            }
        }
        // CYCLE kind/labels: class, computer's class and skill 3 each, map 6, sound 2
        String[] expected = { "STARTSINGLEGAME", "STARTSERVER", "JOINSERVER", "DISCONNECT", "EXITGAME", "CYCLE0/3", "CYCLE1/3",
                "CYCLE2/3", "CYCLE3/6", "CYCLE4/2", "VALUE0", "VALUE1", "VALUE2", "VALUE3", "VALUE4", "STRING0", "KEYBIND0",
                "KEYBIND1", "KEYBIND2", "KEYBIND3", "KEYBIND4", "KEYBIND5", "KEYBIND6", "KEYBIND7" };
        for (int i = 0; i < expected.length; i++) {
            assertTrue(expected[i] + " in " + found, found.contains(expected[i]));
        }
    }

    /* a unit spawns on a map, stands on the floor, moves, and a wall stops it */
    @Test
    public void aUnitStandsOnTheFloorAndSlidesAlongAWall() throws Exception {
        LevelHarness.start(0);
        unit = LevelHarness.spawn(0);
        LevelHarness.tick(5);
        assertEquals(32, unit.transform.position.components[1], 0.01f); // half its height above the floor y = 0
        assertTrue((unit.flags & 8) != 0);
        float z = unit.transform.position.components[2];
        unit.applyInputFlags(0x40 | 0x100 | 4); // back, strafing left: diagonally into the wall behind the spawn
        LevelHarness.tick(30);
        assertEquals(z > 0 ? 1072 : -1072, unit.transform.position.components[2], 0.5f); // the wall 1088, less 16
        assertTrue(Math.abs(unit.transform.position.components[0]) > 100); // slid along it
        assertEquals(32, unit.transform.position.components[1], 0.01f);
    }

    /* ammo 1 (missile pickup: five grenades) and ammo 2 (ammo pickup: twenty-five shells) come back after 30 s; health 10 and 25,
       energy 50 and 100 after 25 s; each on a new server with a new unit */
    @Test
    public void eachPickupGivesItsAmountAndComesBackAfterItsTime() throws Exception {
        Class[] types = { MissilePickup.class, AmmoPickup.class, Health10Pickup.class, Health25Pickup.class, Shield50Pickup.class, Shield100Pickup.class };
        int[] expected = { 10, 45, 110, 125, 150, 200 };
        int[] times = { 30000, 30000, 25000, 25000, 25000, 25000 };
        for (int i = 0; i < types.length; i++, unit = null) {
            stopServer();
            Actor pickup = walkInto(0, types[i], 0, 10);
            int[] given = { unit.ammo1, unit.ammo2, unit.health, unit.health, unit.energy, unit.energy };
            assertEquals(types[i].getName(), expected[i], given[i]);
            assertReturnsAfter(pickup, times[i]);
        }
    }

    @Test
    public void pickupsKeepToTheirCaps() throws Exception {
        walkInto(0, Health25Pickup.class, 0, 10);
        assertEquals(125, unit.health);
        LevelHarness.tick(250);
        assertEquals(100, unit.health); // above its max it decays back to the max
        unit.ammo1 = 18;
        walkInto(0, MissilePickup.class, 0, 10);
        assertEquals(20, unit.ammo1); // the grunt's cap
        walkInto(1, AmmoPickup.class, 0, 10);
        assertEquals(-1, unit.ammo2); // the spy's melee takes no ammo
    }

    @Test
    public void doorOpensWhenTouchedAndLetsTheUnitThrough() throws Exception {
        Actor door = walkInto(0, Door.class, 0, 20);
        assertEquals(620, unit.transform.position.components[2], 0.1f); // held by the door's side, z 636
        assertTrue(door.transform.position.components[0] > -400);
        LevelHarness.tick(30);
        assertEquals(-352, door.transform.position.components[0], 0.01f); // slid its width along +x
        assertTrue(unit.transform.position.components[2] > 660);
    }

    @Test
    public void doorWaitsFiveSecondsAndReturns() throws Exception {
        Actor door = walkInto(0, Door.class, 0, 47); // touched at once, 64 units at 16 per second
        assertEquals(-352, door.transform.position.components[0], 0.01f);
        LevelHarness.tick(40);
        assertEquals(-352, door.transform.position.components[0], 0.01f);
        LevelHarness.tick(50);
        assertEquals(-416, door.transform.position.components[0], 0.01f);
        assertEquals(3, ((Door) door).phase);
    }

    @Test
    public void teleporterMovesTheUnitToItsPartner() throws Exception {
        walkInto(0, Teleporter.class, PI, 5);
        assertEquals(416, unit.transform.position.components[0], 0.01f);
        assertTrue(unit.transform.position.components[2] > 850); // pushed out of the pad at (416, 34, 960)
    }

    @Test
    public void jumpPadLaunchesTheUnitOverItsTarget() throws Exception {
        walkInto(0, Launcher.class, 0, 1);
        float overTarget = 0;
        for (int i = 0; i < 40; i++) {
            float z = unit.transform.position.components[2];
            LevelHarness.tick(1);
            if (z < -256 && unit.transform.position.components[2] >= -256) {
                overTarget = unit.transform.position.components[1];
            }
        }
        assertTrue(overTarget >= 96); // jump target (416, 96, -256)
        assertEquals(416, unit.transform.position.components[0], 0.01f);
        assertEquals(32, unit.transform.position.components[1], 0.01f); // landed
    }

    /* a server on map 0 (once), a unit of the class, put 64 units before the first level actor of the type, facing it
       along yaw, walking for the given ticks; returns the actor */
    private Actor walkInto(int unitClass, Class type, float yaw, int ticks) throws Exception {
        if (LevelHarness.server == null) {
            LevelHarness.start(0);
        }
        Actor target = null;
        for (int i = 0; target == null; i++) {
            if (type.isInstance(LevelHarness.server.session.rules.actors[i])) {
                target = LevelHarness.server.session.rules.actors[i];
            }
        }
        if (unit == null || unitClass != (unit instanceof Spy ? 1 : 0)) {
            unit = LevelHarness.spawn(unitClass);
        }
        Vector3 at = target.transform.position;
        LevelHarness.place(unit, at.components[0] - 64 * (float) Math.sin(yaw), 32, at.components[2] - 64 * (float) Math.cos(yaw), yaw);
        unit.applyInputFlags(2);
        LevelHarness.tick(ticks);
        return target;
    }

    /* the pickup is gone until its time has passed since the touch (within the last second), then back */
    private void assertReturnsAfter(Actor pickup, int time) {
        assertEquals(0, pickup.flags & 0x1800);
        LevelHarness.tick(time / 100 - 10);
        assertEquals(0, pickup.flags & 0x1800);
        LevelHarness.tick(10);
        assertEquals(0x1800, pickup.flags & 0x1800);
    }
}
