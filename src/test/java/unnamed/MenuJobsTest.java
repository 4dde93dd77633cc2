/*
 * Drives the MIDlet's menu with simulated phone keys and checks navigation, help pages, cycling
 * settings, digit and name editing, key rebinding, the in-game menu toggle and how menu lines are
 * parsed. Each test begins on menu 0 through toMainMenu. The helpers read the menu thread's
 * private state by reflection (currentMenu, the menus vector and each page's current cursor), so
 * moveTo and pick can press DOWN until the wanted item is under the cursor and then fire on it.
 * Settings tests read GameConfig first and assert relative to those values, so they hold whatever
 * earlier tests left there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import fallen.FallenMidlet;

/* The menu jobs, driven with the phone's keys from menu 0 (menu.txt gives the item numbers). */
public class MenuJobsTest {
    /**
     * Negative codes that MidletHarness.press sends for the direction and fire keys; the rebinding
     * tests send digit characters such as '1' instead.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private MenuThread menu;

    /**
     * Setting selectedMenu only asks for a page change; the menu thread makes the switch itself,
     * so the test waits until currentMenu reads 0 before pressing anything.
     */
    @Before
    public void toMainMenu() throws Exception {
        MidletHarness.start();
        menu = FallenMidlet.menu;
        menu.selectedMenu = 0;
        assertTrue(MidletHarness.waitFor(() -> shown() == 0, 2000));
    }

    /**
     * The index into the menus vector of the page on screen, read from MenuThread's private
     * currentMenu field.
     */
    private int shown() throws Exception {
        return ((Integer) MidletHarness.get(menu, "currentMenu")).intValue();
    }

    private ItemSelector page() throws Exception {
        return (ItemSelector) ((Vector) MidletHarness.get(menu, "menus")).elementAt(shown());
    }

    /**
     * The cursor position within the shown page; MidletHarness.get walks superclasses, so the
     * field may be declared above ItemSelector.
     */
    private int current() throws Exception {
        return ((Integer) MidletHarness.get(page(), "current")).intValue();
    }

    private Widget item() throws Exception {
        return (Widget) page().items.elementAt(current());
    }

    /**
     * Stops after 12 presses, so an item the cursor never reaches ends the loop instead of
     * hanging; the test's later assertions then fail.
     */
    private void moveTo(int item) throws Exception {
        for (int n = 0; current() != item && n < 12; n++) {
            keys(DOWN);
        }
    }

    /* for each number: down to that item of the shown menu, then fire */
    private void pick(int... items) throws Exception {
        // Each number is relative to the page the previous fire opened: pick(3, 4) fires item 3 of
        // menu 0 (options), then item 4 of the options page (keys).
        for (int item : items) {
            moveTo(item);
            keys(FIRE);
        }
    }

    /* fire on a key binding until it waits for a key (a binding just made is blocked for a second) */
    private void awaitKey(int item) throws Exception {
        moveTo(item);
        // Up to five fires, each press taking about 500 ms, which covers the one-second block left
        // by the previous binding.
        for (int n = 0; !item().selected && n < 5; n++) {
            keys(FIRE);
        }
    }

    /* the game's key state (GameScreen.getKeyState(false)) while the key is held */
    private int heldState(int key) throws Exception {
        // Presses through DisplayAccess directly rather than MidletHarness.press, so the key stays
        // down while the state is sampled. It waits for a nonzero state, then releases and waits
        // for zero so the next call starts clean. A key with no binding returns 0 after the 500 ms
        // wait.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        MidletHarness.waitFor(() -> FallenMidlet.renderer.getKeyState(false) != 0, 500);
        int state = FallenMidlet.renderer.getKeyState(false);
        display.keyReleased(key);
        MidletHarness.waitFor(() -> FallenMidlet.renderer.getKeyState(false) == 0, 500);
        return state;
    }

    private static void keys(int... codes) throws Exception {
        for (int code : codes) {
            MidletHarness.press(code);
        }
    }

    private static DataInputStream text(String s) {
        // Wraps one or more menu-file lines as the stream the load methods read.
        return new DataInputStream(new ByteArrayInputStream(s.getBytes()));
    }

    @Test
    public void keysMoveBetweenItemsAndLinksOpenTheirMenus() throws Exception {
        moveTo(1);
        keys(RIGHT);
        assertEquals(2, current());
        keys(FIRE);
        assertEquals(2, shown());
        assertEquals(1, current());
        // The expected positions follow menu 2's layout: LEFT from item 1 lands on item 3 and UP
        // on item 2, then DOWN and FIRE lead back to menu 0.
        keys(LEFT);
        assertEquals(3, current());
        keys(UP);
        assertEquals(2, current());
        keys(DOWN, FIRE);
        assertEquals(0, shown());
    }

    @Test
    public void helpPagesShowTextIconsAndModels() throws Exception {
        // Each link is fired on the page the previous one opened. pages gives the menu expected
        // after it, and models gives how many ModelWidget items that page holds, each of whose
        // type must load a model.
        int[] links = { 4, 7, 11, 2 }; // help, more, more, back
        int[] pages = { 7, 9, 10, 0 };
        int[] models = { 3, 5, 0, 0 };
        for (int i = 0; i < links.length; i++) {
            pick(links[i]);
            assertEquals(pages[i], shown());
            int shownModels = 0;
            for (int j = 0; j < page().items.size(); j++) {
                Object item = page().items.elementAt(j);
                assertNotNull(item);
                if (item instanceof ModelWidget) {
                    assertNotNull(ModelLoader.getModel(((Integer) MidletHarness.get(item, "type")).intValue()));
                    shownModels++;
                }
            }
            assertEquals(models[i], shownModels);
        }
    }

    @Test
    public void cycleItemsStepTheirSettings() throws Exception {
        // Each cycle steps its value by one, wrapping at its label count: 3 for the classes and
        // skill and 6 for the map, so map 5 becomes 0. Sound has two labels, so one fire gives 1 -
        // sound and a second fire restores it.
        int cls = GameConfig.playerClass, bot = GameConfig.botClass, skill = GameConfig.botSkill, map = GameConfig.mapIndex;
        int sound = GameConfig.sound;
        pick(1, 2, 4, 6, 8); // single player: class, computer class, skill, map
        assertEquals((cls + 1) % 3, GameConfig.playerClass);
        assertEquals((bot + 1) % 3, GameConfig.botClass);
        assertEquals((skill + 1) % 3, GameConfig.botSkill);
        assertEquals((map + 1) % 6, GameConfig.mapIndex);
        pick(10, 3, 3); // back, options, sound
        assertEquals(1 - sound, GameConfig.sound);
        pick(3);
        assertEquals(sound, GameConfig.sound);
    }

    @Test
    public void valueItemsEditTheServerAddressDigitByDigit() throws Exception {
        int ip = GameConfig.serverIp, port = GameConfig.serverPort;
        // Trace on a low byte of 100: LEFT moves to the tens, DOWN makes 90, RIGHT returns to the
        // ones, UP makes 91, and 100 - 9 = 91. For the port, LEFT and UP add 10.
        pick(2, 2, 6); // multiplayer, join, ip 4: tens -1, ones +1
        keys(LEFT, DOWN, RIGHT, UP, FIRE);
        pick(7); // port: tens +1
        keys(LEFT, UP, FIRE);
        assertEquals((ip & ~0xFF) | ((ip & 0xFF) - 9), GameConfig.serverIp);
        assertEquals(port + 10, GameConfig.serverPort);
    }

    @Test
    public void aDigitThatWouldLeaveItsRangeIsRefused() throws Exception {
        int ip = GameConfig.serverIp;
        // With 192: three LEFTs leave the cursor on the hundreds, where UP would give 292 and is
        // refused. The first DOWN gives 92; the second would go below 0 and is refused, so FIRE
        // stores 92, which is ip minus 100 in the top byte.
        pick(2, 2, 3); // ip 1 (192); the cursor stops at the hundreds
        keys(LEFT, LEFT, LEFT, UP);
        assertEquals(ip, GameConfig.serverIp);
        keys(DOWN, DOWN, FIRE); // 92, then below 0: refused
        assertEquals(ip - (100 << 24), GameConfig.serverIp);
    }

    @Test
    public void stringItemEditsThePlayerName() throws Exception {
        String name = GameConfig.playerName;
        pick(3, 1); // options, name: first letter +1, second -1
        // UP raises the first letter by one, RIGHT moves to the second and DOWN lowers it by one;
        // the name needs at least two letters.
        keys(UP, RIGHT, DOWN, FIRE);
        assertEquals("" + (char) (name.charAt(0) + 1) + (char) (name.charAt(1) - 1) + name.substring(2), GameConfig.playerName);
    }

    @Test
    public void keyBindItemsRebindTheKeysTheGameReads() throws Exception {
        int[] bits = { GameCanvas.UP_PRESSED, GameCanvas.DOWN_PRESSED, GameCanvas.LEFT_PRESSED, GameCanvas.RIGHT_PRESSED,
                GameCanvas.FIRE_PRESSED, GameCanvas.GAME_A_PRESSED, GameCanvas.GAME_B_PRESSED, GameCanvas.GAME_C_PRESSED };
        // Binding i (item 1 + i) gets digit key '1' + i, so each held digit must report exactly
        // its game bit, and the old UP key reports none.
        pick(3, 4); // options, keys: bind the eight to 1..8
        for (int i = 0; i < 8; i++) {
            awaitKey(1 + i);
            keys('1' + i);
        }
        for (int i = 0; i < 8; i++) {
            assertEquals(bits[i], heldState('1' + i));
        }
        assertEquals(0, heldState(UP));
    }

    @Test
    public void aKeyThatIsAlreadyBoundIsRefused() throws Exception {
        pick(3, 4);
        awaitKey(1);
        int up = GameConfig.keyUpCode;
        // Both keys are refused: the binding stays selected and keeps waiting, and only the free
        // key '0' is stored.
        keys(GameConfig.keyDownCode, up); // the DOWN binding's key, its own key
        assertEquals(up, GameConfig.keyUpCode);
        assertTrue(item().selected);
        keys('0');
        assertEquals('0', GameConfig.keyUpCode);
    }

    @Test
    public void menuKeyTogglesTheMenuOnlyWhileAGameRuns() throws Exception {
        // keyMenuCode works only once the world runs; after pick(1, 9) starts single player, each
        // press toggles menu visibility.
        keys(GameConfig.keyMenuCode); // no game runs: the menu stays
        assertTrue(menu.visible);
        pick(1, 9); // single player, start
        assertTrue(MidletHarness.waitFor(() -> FallenMidlet.world.running && !menu.visible, 10000));
        keys(GameConfig.keyMenuCode);
        assertTrue(menu.visible);
        keys(GameConfig.keyMenuCode);
        assertFalse(menu.visible);
        keys(GameConfig.keyMenuCode, FIRE); // the status page's first item: DISCONNECT
        assertTrue(MidletHarness.waitFor(() -> "disconnected".equals(FallenMidlet.clientStatus) && shown() == 0, 5000));
    }

    @Test
    public void aCycleWhoseLabelCountIsWrongIsDropped() {
        // A cycle's label count must match its setting, two for SOUND and six for MAP, as the
        // CYCLE counts in menu.txt show; three or two labels make load return null.
        assertNull(OptionItem.load(text("0.4 0.4 SMALL SOUND off\\on\\loud\n"), menu));
        assertNull(OptionItem.load(text("0.4 0.4 SMALL MAP map 1\\map 2\n"), menu));
    }

    @Test
    public void aOneLetterLabelOrLineAfterABackslashIsKept() {
        OptionItem sound = (OptionItem) OptionItem.load(text("0.4 0.4 SMALL SOUND off\\x\n"), menu);
        assertEquals("x", sound.labels.elementAt(1));
        // In Java source this line reads a\\b\c: each backslash ends a line, so the doubled one
        // leaves an empty line between a and b.
        Vector lines = ((TextPanel) TextPanel.load(text("0.1 0.1 SMALL a\\\\b\\c\n"), menu)).lines;
        assertEquals("[a, , b, c]", lines.toString());
    }

    @Test
    public void anUnknownTokenIsSkippedAndTheMenuStillLoads() throws Exception {
        // readMenu is private, so it is called by reflection. The SLIDER line is skipped, and the
        // LINK to menu 3 is the only item, an IconLabel numbered 3.
        Method readMenu = MenuThread.class.getDeclaredMethod("readMenu", DataInputStream.class);
        readMenu.setAccessible(true);
        ItemSelector read = (ItemSelector) readMenu.invoke(menu, text("SLIDER 0.1 0.2 x\nLINK 0.1 0.5 3 TEXT go\nEND\n"));
        assertEquals(1, read.items.size());
        assertEquals(3, ((IconLabel) read.items.elementAt(0)).number);
    }
}
