/*
 * Copies a mesh range into a group of duplicated meshes, all hidden at first, so that exactly one
 * can be shown at a time. The whole group is attached to or removed from the world's model group
 * as one unit.
 */
package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;

public class MultiMeshNode extends MeshRange {

    public Group group;
    private int currentIndex;

    /**
     * Copies count, scale and startIndex from the source. The meshes are duplicates, so hiding or
     * showing one does not touch the source range.
     */
    public MultiMeshNode(MeshRange source) {
        this.count = source.count;
        this.scale = source.scale;
        this.startIndex = source.startIndex;

        group = new Group();

        // Each mesh is duplicated hidden; selectMesh shows one at a time
        meshes = new Mesh[source.meshes.length];
        for (int i = 0; i < source.meshes.length; i++) {
            meshes[i] = (Mesh)source.meshes[i].duplicate();
            meshes[i].setRenderingEnable(false);
            group.addChild(meshes[i]);
        }

        currentIndex = -1;
    }

    /**
     * Hides the previously shown mesh before showing the new one. The index must be a valid array
     * position; -1 is only the initial "none shown" state and is not accepted here.
     */
    public void selectMesh(int index) {
        if (currentIndex != index) {
            if (currentIndex != -1) {
                meshes[currentIndex].setRenderingEnable(false);
            }
            currentIndex = index;
            meshes[currentIndex].setRenderingEnable(true);
        }
    }

    /**
     * Call once per attach. The remove call detaches the same group.
     */
    public void addToScene() {
        FallenMidlet.world.modelGroup.group.addChild(group);
    }

    public void removeFromScene() {
        FallenMidlet.world.modelGroup.group.removeChild(group);
    }
}
