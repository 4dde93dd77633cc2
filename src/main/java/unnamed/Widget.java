/*
 * The base class for menu widgets. It holds the position, the editable and selected flags and the
 * owning MenuThread, while subclasses supply drawing and the edit hooks. readPosition parses two
 * tokens and subtracts 0.5 from each, so an input of 0.5 becomes 0.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public abstract class Widget {
    public float posX;
    public float posY;
    public boolean editable;
    public boolean selected;
    public MenuThread ctx;

    public Widget(MenuThread ctx) {
        this.ctx = ctx;
        editable = false;
        selected = false;
    }

    public abstract void render(Graphics3D graphics3D, Transform transform);

    public abstract boolean isSelectable();

    public abstract void prevDigit();

    public abstract void nextDigit();

    public abstract void increaseDigit();

    public abstract void decreaseDigit();

    public abstract void toggleEditing();

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void setIndex(int index) {
    }

    public void readPosition(DataInputStream stream) {
        try {
            // If parsing fails, the exception is swallowed and posX keeps whatever was set before
            // it, so posY can stay 0 while posX has a value.
            posX = Float.parseFloat(MenuThread.readToken(stream)) - 0.5F;
            posY = Float.parseFloat(MenuThread.readToken(stream)) - 0.5F;
        } catch (Exception e) {
        }
    }
}
