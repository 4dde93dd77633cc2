/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    public void addChild(Node child) {
        if (child == null || child == this || child.parent != null) {
            throw new IllegalArgumentException();
        }
        child.parent = this;
        children.addElement(child);
    }

    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    void copyTo(Object3D copy) {
        for (int i = 0; i < children.size(); i++) {
            ((Group) copy).addChild((Node) getChild(i).duplicate());
        }
    }
}
