/*
 * A non-selectable menu widget that shows one of two status strings kept in FallenMidlet's static
 * fields. It fetches the string on every render, so changes show up on the next frame. load reads
 * a position, a size token where only BIG selects large text, and a line naming the string; an
 * unknown name yields null.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class TextLabel extends Widget {
    private boolean big;
    private int textId;

    public TextLabel(MenuThread menuThread) {
        super(menuThread);
    }

    public boolean isSelectable() {
        return false;
    }

    public void toggleEditing() {
    }

    public void decreaseDigit() {
    }

    public void increaseDigit() {
    }

    public void nextDigit() {
    }

    public void prevDigit() {
    }

    public void render(Graphics3D graphics3D, Transform transform) {
        float x = super.posX;
        float y = super.posY;
        String s = getText();
        // A status string that is still null draws nothing.
        if (s == null) return;
        int start = 0;
        // The loop runs up to index == length so the last line, which has no trailing newline, is
        // still drawn. For example, "A\nB" draws "A" at y and "B" at y + 0.06 in small text.
        for (int index = 0; index <= s.length(); index++) {
            if (index == s.length() || s.charAt(index) == '\n') {
                GlyphText.renderText(s.substring(start, index), x, y, graphics3D, transform, -1, big);
                // Line spacing is 0.1 for large text and 0.06 for small text.
                if (big)
                    y += 0.1F;
                else y += 0.06F;
                start = index + 1;
            }
        }
    }

    public static Widget load(DataInputStream stream, MenuThread menuThread) {
        TextLabel textLabel = new TextLabel(menuThread);
        textLabel.readPosition(stream);
        if (MenuThread.readToken(stream).equals("BIG")) textLabel.big = true;
        else textLabel.big = false;
        textLabel.textId = textKeyIndex(MenuThread.readLine(stream));
        if (textLabel.textId == -1) return null;
        return textLabel;
    }

    public static int textKeyIndex(String s) {
        if (s.equals("CLIENTSTATUSSTRING")) return 0;
        if (s.equals("SERVERSTATUSSTRING")) return 1;
        else return -1;
    }

    private String getText() {
        switch (textId) {
            case 0:
                return FallenMidlet.clientStatus;
            case 1:
                return FallenMidlet.serverStatus;
        }
        return null;
    }
}
