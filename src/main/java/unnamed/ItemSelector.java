/*
 * Routes directional and fire input to one focused Widget in a list and repeats a held key after a
 * countdown. While the focused widget's selected flag is set, directions go to its digit methods;
 * otherwise they move focus through next and previous, which skip null and non-selectable items.
 * Call reset before use so that current names a selectable, editable item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class ItemSelector {
    public Vector items;
    /**
     * Index of the focused item, or -1 when reset found nothing selectable; update, next,
     * previous, select and deselect all return early on -1.
     */
    private int current;
    /**
     * Key-repeat countdown in deltaTime units; keys are acted on only while it is negative.
     */
    private int timer;

    public ItemSelector() {
        items = new Vector();
        current = 0;
        timer = 0;
    }

    /**
     * With no key down the timer is forced below zero, so the next press acts at once. A handled
     * key sets it to 300, so with deltaTime 50 a held key acts on every seventh call (250, 200,
     * ... 0, then -50). Every pressed key in the mask is handled in the same call.
     */
    public void update(int input, int deltaTime) {
        if (input == 0) {
            timer = -1;
        }

        timer -= deltaTime;

        if (current == -1) {
            return;
        }

        if (items.elementAt(current) == null) {
            return;
        }

        ((Widget) items.elementAt(current)).setIndex(deltaTime);

        if (timer < 0) {
            if ((input & GameCanvas.UP_PRESSED) != 0) {
                // While selected, the widget takes the key; otherwise up and left move to
                // previous, and down and right move to next.
                if (currentEnabled()) {
                    ((Widget) items.elementAt(current)).increaseDigit();
                } else {
                    previous();
                }

                timer = 300;
            }

            if ((input & GameCanvas.DOWN_PRESSED) != 0) {
                if (currentEnabled()) {
                    ((Widget) items.elementAt(current)).decreaseDigit();
                } else {
                    next();
                }

                timer = 300;
            }

            if ((input & GameCanvas.RIGHT_PRESSED) != 0) {
                if (currentEnabled()) {
                    ((Widget) items.elementAt(current)).prevDigit();
                } else {
                    next();
                }

                timer = 300;
            }

            if ((input & GameCanvas.LEFT_PRESSED) != 0) {
                if (currentEnabled()) {
                    ((Widget) items.elementAt(current)).nextDigit();
                } else {
                    previous();
                }

                timer = 300;
            }

            // Fire toggles editing whether or not the widget is selected.
            if ((input & GameCanvas.FIRE_PRESSED) != 0) {
                ((Widget) items.elementAt(current)).toggleEditing();
                timer = 300;
            }
        }
    }

    private void deselect() {
        if (current == -1) {
            return;
        }

        ((Widget) items.elementAt(current)).editable = false;
    }

    private void select() {
        if (current == -1) {
            return;
        }

        ((Widget) items.elementAt(current)).editable = true;
    }

    private boolean currentEnabled() {
        if (current != -1) {
            return (((Widget) items.elementAt(current)).selected);
        }
        return false;
    }

    /**
     * Clears editable on every non-null item, then focuses the first non-null selectable one. The
     * 300 start value delays a key that is still held from before, until update sees a release.
     */
    public void reset() {
        current = -1;

        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) != null) {
                ((Widget) items.elementAt(i)).editable = false;
            }
        }

        for (int i = 0; i < items.size(); i++) {
            if ((items.elementAt(i) != null) && (((Widget) items.elementAt(i)).isSelectable())) {
                current = i;
                break;
            }
        }

        timer = 300;

        select();
    }

    public void next() {
        if (current == -1) {
            return;
        }

        deselect();

        // Steps forward with wraparound at most size times, so it stops on the first selectable
        // item or ends on the start after a full lap. Example: size 4, current 1, items 2 and 3
        // not selectable: it steps 2, 3, 0 and stops at 0.
        for (int i = 0; i < items.size(); i++) {
            current++;

            current %= items.size();

            if ((items.elementAt(current) != null) && (((Widget) items.elementAt(current)).isSelectable())) {
                break;
            }
        }

        select();
    }

    public void previous() {
        if (current == -1) {
            return;
        }

        deselect();

        for (int i = 0; i < items.size(); i++) {
            // Wraps below zero by adding size, so with size 4 the index goes from 0 to 3.
            current--;

            if (current < 0) {
                current += items.size();
            }

            if ((items.elementAt(current) != null) && (((Widget) items.elementAt(current)).isSelectable())) {
                break;
            }
        }

        select();
    }

    public void render(Graphics3D graphics, Transform matrix) {
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) != null) {
                ((Widget) items.elementAt(i)).render(graphics, matrix);
            }
        }
    }
}
