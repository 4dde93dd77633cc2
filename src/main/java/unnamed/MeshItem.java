/*
 * Draws HUD meshes from HudPanel.meshes, either immediately through a transform or kept as a
 * duplicated mesh attached to a scene group. The static render path reuses one shared transform,
 * so it must be called from one thread at a time.
 */
package unnamed;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexBuffer;

public class MeshItem {

    /** Model mesh index. */
    public int meshIndex = -1;
    /** Duplicated mesh reference. */
    public Mesh mesh;
    /** Scratch transform shared by the static render methods. */
    public static Transform sharedTransform = new Transform();

    /**
     * A tint of -1 is the same value the tinted path restores afterwards, so the mesh keeps its
     * untinted default colour.
     */
    public static void renderMesh(int index, float x, float y, Graphics3D g, Transform parent) {
        renderMeshTinted(index, x, y, g, parent, -1);
    }

    /**
     * Offsets the parent transform by (x, y, 0) in the shared scratch transform. It then sets the
     * vertex buffer's default colour only for this draw call and resets it to -1, so later draws
     * of the same shared mesh are untinted.
     */
    public static void renderMeshTinted(int index, float x, float y, Graphics3D g, Transform parent, int color) {
        sharedTransform.set(parent);
        sharedTransform.postTranslate(x, y, 0);
        VertexBuffer vbb = HudPanel.meshes[index].getVertexBuffer();
        vbb.setDefaultColor(color);
        g.render(HudPanel.meshes[index], sharedTransform);
        vbb.setDefaultColor(-1);
    }

    /**
     * Does nothing if the index is unchanged. Otherwise it detaches the previous duplicate from
     * the group. Index -1 leaves no mesh attached; any other index adds a fresh duplicate at (x,
     * y, 0).
     */
    public void setMesh(int index, float x, float y, Group group) {
        if (index == this.meshIndex) {
            return;
        }
        if (this.mesh != null) {
            group.removeChild(this.mesh);
            this.mesh = null;
        }
        this.meshIndex = index;
        this.mesh = null;
        if (index == -1) {
            return;
        }
        this.mesh = (Mesh)HudPanel.meshes[index].duplicate();
        this.mesh.setTranslation(x, y, 0);
        group.addChild(this.mesh);
    }
}
