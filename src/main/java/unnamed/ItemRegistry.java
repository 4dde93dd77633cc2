/*
 * Keeps one global, append-only Vector of Frame objects added through register.
 */
package unnamed;

import java.util.Vector;

public class ItemRegistry {
    public static Vector items = new Vector();

    private ItemRegistry() {
    }

    public static void register(Frame pose) {
        items.addElement(pose);
    }
}
