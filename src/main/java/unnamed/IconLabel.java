/*
 * Builds a selectable menu label that shows text, an icon, or both at the same position, and sets
 * ctx.selectedMenu to its number. Labels are read from a token stream by readFrom(), which returns
 * null when the number field is not an integer.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * A menu label that can display both a text and an icon at the same time.
 */
public class IconLabel extends Widget {
    public int number;
    public int iconId;
    public String text = null;
    
    public IconLabel(MenuThread ctx) {
        super(ctx);
        iconId = -1;
    }
    
    public void render(Graphics3D graphics, Transform transform) {
        // Editable labels are tinted red, and all others are drawn white.
        int color = editable ? 0xFFFF8080 : 0xFFFFFFFF;
        if (text != null)
            GlyphText.renderText(text, posX, posY, graphics, transform, color, false);
        if (iconId != -1)
            MeshItem.renderMeshTinted(iconId, posX, posY, graphics, transform, color);
    }
    
    public boolean isSelectable() {
        return true;
    }
    
    public void prevDigit() {
        ctx.selectedMenu = number;
    }
    
    public void nextDigit() {
    }
    
    public void decreaseDigit() {
    }
    
    public void increaseDigit() {
    }
    
    public void toggleEditing() {
        ctx.selectedMenu = number;
    }
    
    /**
     * Reads the position, then a numeric token for number, then either "ICON" followed by an icon
     * name line, or text that takes the rest of the line.
     */
    public static Widget readFrom(DataInputStream input, MenuThread ctx) {
        String line;
        IconLabel label = new IconLabel(ctx);
        
        label.readPosition(input);

        line = MenuThread.readToken(input);
        try {
            label.number = Integer.parseInt(line);
        } catch (Exception e) {
            return null;
        }

        // The icon name is resolved through ButtonWidget.buttonIdOf(). Any token other than "ICON"
        // means the line that follows becomes the label text.
        if (MenuThread.readToken(input).equals("ICON"))
            label.iconId = parseIcon(MenuThread.readLine(input));
        else
            label.text = MenuThread.readLine(input);
        
        return label;
    }
    
    private static int parseIcon(String name) {
        return ButtonWidget.buttonIdOf(name);
    }
}
