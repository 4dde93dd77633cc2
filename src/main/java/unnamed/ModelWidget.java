package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Menu widget that shows a model chosen by name; it cannot be selected.
 *
 * <p><b>Format:</b>
 * <pre>
 * &lt;position&gt;
 * &lt;float size&gt;
 * &lt;float height&gt;
 * &lt;model name, one of: GRUNT, HWGUY, SPY, MED10, MED25, AMMO1, AMMO2, SHIELD&gt;
 * </pre>
 * Any other model name makes loading fail.
 */
public class ModelWidget extends Widget {

    /** Drawn size of the model. */
    private float size;
    /** Passed on to the renderer, which does not use it. */
    private float height;
    /** Model index, or -1 for an unknown name. */
    private int type;

    public ModelWidget(MenuThread menu) {
        super(menu);
    }

    public void render(Graphics3D g, Transform parent) {
        if (type != -1) {
            ModelRenderer.renderModel(type, this.posX, this.posY, size, height, g, parent, -1);
        }
    }

    public boolean isSelectable() {
        return false;
    }

    public void toggleEditing() {
    }

    public void increaseDigit() {
    }

    public void decreaseDigit() {
    }

    public void prevDigit() {
    }

    public void nextDigit() {
    }

    public static Widget load(DataInputStream input, MenuThread menu) {
        ModelWidget result = new ModelWidget(menu);
        result.readPosition(input);
        result.size = Float.parseFloat(MenuThread.readToken(input));
        result.height = Float.parseFloat(MenuThread.readToken(input));
        result.type = typeFromName(MenuThread.readLine(input));
        if (result.type == -1) {
            return null;
        }
        return result;
    }

    public static int typeFromName(String name) {
        if (name.equals("GRUNT")) {
            return 4;
        }
        if (name.equals("HWGUY")) {
            return 0;
        }
        if (name.equals("SPY")) {
            return 2;
        }
        if (name.equals("MED10")) {
            return 7;
        }
        if (name.equals("MED25")) {
            return 8;
        }
        if (name.equals("AMMO1")) {
            return 16;
        }
        if (name.equals("AMMO2")) {
            return 17;
        }
        if (name.equals("SHIELD")) {
            return 15;
        }
        return -1;
    }

}
