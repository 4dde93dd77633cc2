/*
 * Starts the MIDlet through MidletHarness and checks that FallenMidlet.menu is a live, visible
 * thread showing menu 0. It then checks that pressing key code -2 changes the "current" field of
 * the first ItemSelector in "menus".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import fallen.FallenMidlet;

public class StartTest {
    @Test
    public void startShowsMenuZeroAndKeysMoveTheSelection() throws Exception {
        MidletHarness.start();
        MenuThread menu = FallenMidlet.menu;
        assertTrue(menu.isAlive());
        assertTrue(menu.visible);
        assertEquals(0, ((Integer) MidletHarness.get(menu, "currentMenu")).intValue());
        ItemSelector first = (ItemSelector) ((Vector) MidletHarness.get(menu, "menus")).elementAt(0);
        int before = ((Integer) MidletHarness.get(first, "current")).intValue();
        MidletHarness.press(-2);
        assertTrue(((Integer) MidletHarness.get(first, "current")).intValue() != before);
    }
}
