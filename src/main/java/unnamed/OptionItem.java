/*
 * Menu widget bound to one GameConfig field, chosen by kind 0 to 4. load parses it from the menu
 * script, render draws the current value as a sprite, mesh or text label, and both prevDigit and
 * toggleEditing advance the value by one and wrap around. load rejects the widget when the number
 * of labels differs from the number of values the kind allows.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Menu widget that cycles one game setting through its values.
 *
 * <p><b>Format:</b>
 * <pre>
 * &lt;position&gt;
 * &lt;size, BIG for large text&gt;
 * &lt;setting, one of PLAYER_BOT_TYPE, COMPUTER_BOT_TYPE, COMPUTER_SKILL, MAP, or SOUND&gt;
 * &lt;labels separated by backslashes, one per value&gt;
 * </pre>
 */
public class OptionItem extends Widget {

    /** Display labels, one per setting value. */
    public Vector labels = new Vector();
    /**
     * 0 to 4 from kindFromName, or -1 for an unknown name.
     */
    public int kind;
    public boolean large;

    public OptionItem(MenuThread menu) {
        super(menu);
    }

    public void render(Graphics3D g, Transform parent) {
        // Editable widgets get a tint colour; others use -1, which leaves the mesh's default
        // colour.
        int color = !editable ? -1 : 0xffff8080;

        int selected = currentValue();

        // Kinds 0 and 1 draw a model sprite. Kinds 2 to 4 draw HUD mesh base+value, so MAP value 3
        // draws mesh 115. Only other kinds fall through to the text labels.
        switch (kind) {
            case 1:
            case 0:
                int sprite = 0;
                // Value 0 maps to sprite 4, value 2 to sprite 0, and value 1 (or anything else) to
                // sprite 2.
                switch (selected) {
                    case 0:
                        sprite = 4;
                        break;
                    case 2:
                        sprite = 0;
                        break;
                    default:
                        sprite = 2;
                        break;
                }
                ModelRenderer.renderModel(sprite, this.posX, this.posY, 0.2f, 0.2f, g, parent, color);
                break;
            case 4:
                MeshItem.renderMeshTinted(137 + selected, this.posX, this.posY, g, parent, color);
                break;
            case 3:
                MeshItem.renderMeshTinted(112 + selected, this.posX, this.posY, g, parent, color);
                break;
            case 2:
                MeshItem.renderMeshTinted(132 + selected, this.posX, this.posY, g, parent, color);
                break;
            default:
                if (selected >= 0 && selected < labels.size()) {
                    GlyphText.renderText((String)labels.elementAt(currentValue()), this.posX, this.posY, g, parent, color, large);
                } else {
                    GlyphText.renderText("invalid value", this.posX, this.posY, g, parent, color, large);
                }
                break;
        }

        if (kind == 3) {
        }
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * Left input moves the value forward just as toggling does, not backward.
     */
    public void prevDigit() {
        cycleValue();
    }

    public void nextDigit() {
    }

    public void increaseDigit() {
    }

    public void decreaseDigit() {
    }

    public void toggleEditing() {
        cycleValue();
    }

    /**
     * Reads the position, then a size token where only the exact text BIG sets large, then the
     * setting name, then the rest of the line as labels.
     */
    public static Widget load(DataInputStream input, MenuThread menu) {
        OptionItem result = new OptionItem(menu);
        result.readPosition(input);

        String size = MenuThread.readToken(input);
        if (size.equals("BIG")) {
            result.large = true;
        } else {
            result.large = false;
        }

        result.kind = kindFromName(MenuThread.readToken(input));

        String line = MenuThread.readLine(input);
        int prev = 0;
        int i;
        // Splits on backslashes. "A\B\C" gives A, B and C. A trailing backslash adds no empty
        // label, so "A\" gives only A. A leading one adds an empty first label, and an empty line
        // gives no labels.
        for (i = 0; i < line.length();) {
            while (i < line.length() && line.charAt(i) != '\\') {
                i++;
            }

            result.labels.addElement(line.substring(prev, i));
            i++;
            prev = i;
        }

        // With an unknown setting name, optionCount is -1, which never equals a size, so the
        // widget is always rejected.
        if (result.optionCount() != result.labels.size()) {
            return null;
        }

        return result;
    }

    private static int kindFromName(String type) {
        if (type.equals("PLAYER_BOT_TYPE")) {
            return 0;
        }

        if (type.equals("COMPUTER_BOT_TYPE")) {
            return 1;
        }

        if (type.equals("COMPUTER_SKILL")) {
            return 2;
        }

        if (type.equals("MAP")) {
            return 3;
        }

        if (type.equals("SOUND")) {
            return 4;
        }

        return -1;
    }

    /**
     * Increments then wraps, so a map index of 5 becomes 6 and then 0. The moduli match
     * optionCount for each kind.
     */
    private void cycleValue() {
        switch (kind) {
            case 0:
                GameConfig.playerClass++;
                GameConfig.playerClass %= 3;
                break;
            case 1:
                GameConfig.botClass++;
                GameConfig.botClass %= 3;
                break;
            case 2:
                GameConfig.botSkill++;
                GameConfig.botSkill %= 3;
                break;
            case 3:
                GameConfig.mapIndex++;
                GameConfig.mapIndex %= 6;
                break;
            case 4:
                GameConfig.sound++;
                GameConfig.sound %= 2;
                break;
        }
    }

    /**
     * Returns -1 for an unknown kind, which render treats as an invalid label index.
     */
    private int currentValue() {
        switch (kind) {
            case 0:
                return GameConfig.playerClass;
            case 1:
                return GameConfig.botClass;
            case 2:
                return GameConfig.botSkill;
            case 3:
                return GameConfig.mapIndex;
            case 4:
                return GameConfig.sound;
            default:
                return -1;
        }
    }

    /**
     * Kinds 0 and 1 share the value 3 with kind 2.
     */
    private int optionCount() {
        switch (kind) {
            case 0:
            case 1:
                return 3;
            case 2:
                return 3;
            case 3:
                return 6;
            case 4:
                return 2;
            default:
                return -1;
        }
    }
}
