/*
 * Wraps an M3G Group so it can be shown, hidden, and attached to or detached from
 * FallenMidlet.world.modelGroup. A node can create its own group, adopt an existing one, or wrap a
 * mesh in a new group. Each method does nothing when group is null.
 */
package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

/**
 * A scene node wrapping an M3G {@link Group} that can be shown, hidden,
 * added to and removed from the world's model group.
 */
public class SceneNode {
    public Group group;
    /**
     * True only for the no-argument constructor, which creates the group itself.
     */
    public boolean ownsGroup;
    public boolean hasMesh;
    
    public Mesh mesh;
    public Texture2D texture;
    public Mesh childMesh;
    
    public SceneNode() {
        ownsGroup = true;
        hasMesh = false;
        group = new Group();
    }
    
    public SceneNode(Group group) {
        ownsGroup = false;
        hasMesh = false;
        this.group = group;
    }
    
    /**
     * Only childMesh is placed into the new group. mesh and texture are kept as fields but are not
     * added to the scene graph here.
     */
    public SceneNode(Mesh mesh, Texture2D texture, Mesh childMesh) {
        ownsGroup = false;
        hasMesh = true;
        this.mesh = mesh;
        this.texture = texture;
        this.childMesh = childMesh;
        group = new Group();
        group.addChild(childMesh);        
    }
    
    public void setVisible(boolean visible) {
        if (group != null)
            group.setRenderingEnable(visible);
    }
    
    public void addToScene() {
        if (group != null)
            FallenMidlet.world.modelGroup.group.addChild(group);
    }
    
    public void removeFromScene() {
        if (group != null)
            FallenMidlet.world.modelGroup.group.removeChild(group);
    }
}
