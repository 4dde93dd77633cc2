/*
 * A menu widget that is never selectable and shows lines of text read from a stream as a position,
 * an optional BIG flag and one backslash-separated line. load builds the panel and splits that
 * line into the lines vector, and render draws each entry with GlyphText, one below another. The
 * digit-editing methods do nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class TextPanel extends Widget {
	public Vector lines = new Vector();
    public boolean big;

    public TextPanel(MenuThread menu) {
        super(menu);
    }
    
    public boolean isSelectable() {
        return false;
    }

    public void render(Graphics3D g, Transform t) {
        int color = -1;
        if (selected == true) {
            color = 0xffff8080;
        }

    	// Big text steps down 0.03 per line and normal text 0.055, so the third normal line sits
    	// at posY + 0.11.
    	if (big == true) {
            for (int l = 0; l < lines.size(); l++) {
                GlyphText.renderText((String) lines.elementAt(l), posX, posY + l * 0.03f, g, t, color, big);
            }
        } else {
            for (int l = 0; l < lines.size(); l++) {
                GlyphText.renderText((String) lines.elementAt(l), posX, posY + l * 0.055f, g, t, color, big);
            }
       }
    }

    public void prevDigit() {
    }

    public void nextDigit() {
    }

    public void toggleEditing() {
    }

    public void decreaseDigit() {
    }

    public void increaseDigit() {
    }
    
    public static Widget load(DataInputStream dis, MenuThread m) {
		TextPanel t = new TextPanel(m);
        
        t.readPosition(dis);
        
        // the tag is really more of a flag: BIG or nothing
        String tag = MenuThread.readToken(dis);
        if (tag.equals("BIG")) {
            t.big = true;
        } else {
            t.big = false;
        }

        String text = MenuThread.readLine(dis);
        if (text == null) {
        	text = "unable to load text";
        }
        
        // lines are separated by backslashes
        int i;
        int p = 0;
		// Each pass scans to the next backslash and adds the text before it, so "a\b" gives "a"
		// and "b", a trailing backslash adds no empty line and empty text adds none.
		for (i = 0; i < text.length();) {
            while (i < text.length() && text.charAt(i) != '\\') {
                i++;
            }
            t.lines.addElement(text.substring(p, i));
            i++;
            p = i;
		}
        
        return t;
    }
}
