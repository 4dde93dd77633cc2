/*
 * A menu widget that draws a fixed mesh chosen by name and cannot be selected, so every editing
 * hook is empty. load reads a position, then a whole line holding the name, and maps that name to
 * a mesh id through buttonIdOf.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class ButtonWidget extends Widget {
    private int buttonId;

    /**
     * Uses exact, case-sensitive matching: "QUIT" gives 123 and "quit" gives -1. The ids are not
     * one unbroken run, because MAP maps to 135 and no name maps to 129.
     */
    public static int buttonIdOf(String s) {
        if (s.equals("TITLE")) return 118;
        if (s.equals("SINGLEPLAYER")) return 119;
        if (s.equals("MULTIPLAYER")) return 120;
        if (s.equals("OPTIONS")) return 121;
        if (s.equals("HELP")) return 122;
        if (s.equals("QUIT")) return 123;
        if (s.equals("CREATESV")) return 124;
        if (s.equals("JOINSV")) return 125;
        if (s.equals("BACK")) return 126;
        if (s.equals("START")) return 127;
        if (s.equals("STOP")) return 128;
        if (s.equals("MAP")) return 135;
        if (s.equals("OPPONENT")) return 130;
        if (s.equals("SKILL")) return 131;
        if (s.equals("EASY")) return 132;
        if (s.equals("MEDIUM")) return 133;
        if (s.equals("HARD")) return 134;
        if (s.equals("BOT")) return 136;
        else return -1;
    }

    public ButtonWidget(MenuThread menuThread) {
        super(menuThread);
    }

    public boolean isSelectable() {
        return false;
    }

    public void toggleEditing() {
    }

    public void decreaseDigit() {
    }

    public void nextDigit() {
    }

    public void increaseDigit() {
    }

    public void prevDigit() {
    }

    public void render(Graphics3D graphics3D, Transform transform) {
        // Skips drawing when the id is -1, the value buttonIdOf returns for an unknown name.
        if (buttonId != -1)
            MeshItem.renderMesh(buttonId, super.posX, super.posY, graphics3D, transform);
    }

    public static Widget load(DataInputStream stream, MenuThread menuThread) {
        ButtonWidget buttonWidget = new ButtonWidget(menuThread);
        buttonWidget.readPosition(stream);
        buttonWidget.buttonId = buttonIdOf(MenuThread.readLine(stream));
        // An unknown name yields null instead of a widget, so a bad menu line produces no button.
        if (buttonWidget.buttonId == -1) return null;
        return buttonWidget;
    }
}
