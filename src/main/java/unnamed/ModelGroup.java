/*
 * Wraps one M3G Group that can be emptied with clear. attachMesh takes a pooled scene node for a
 * mesh, textured by whichever zone of the world's level state contains the given position. If the
 * node's appearance has a second texture, attachMesh rotates that texture by the angle and places
 * it from the position's offset within the zone.
 */
package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transformable;

public class ModelGroup {
    public Group group = new Group();

    public void clear() {
        while (group.getChildCount() != 0) group.removeChild(group.getChild(0));
    }

    public static SceneNode attachMesh(Mesh mesh, Vector3 position, float angle) {
        Keyframe keyframe = FallenMidlet.world.levelState.zones.findZone(position);
        Texture2D texture2D = null;
        if (keyframe != null)
            texture2D = TextureBank.textures[keyframe.kind];
        SceneNode node = MeshPool.acquire(mesh, texture2D);
        Transformable transformable = node.childMesh.getAppearance(0).getTexture(1);
        if (transformable != null) {
            // Converts radians to degrees after adding π, which turns the texture an extra 180
            // degrees about the z axis.
            transformable.setOrientation((float) (((angle + Math.PI) * 180D) / Math.PI), 0.0F, 0.0F, 1.0F);
            transformable.setScale(-6.1035156E-05F, -6.1035156E-05F, -6.1035156E-05F);
            // Texture x comes from world z and texture y from world x, each taken relative to the
            // zone's origin fields and divided by 4096.
            transformable.setTranslation(keyframe.z + (position.components[2] - keyframe.y) / 4096F, keyframe.weight + (position.components[0] - keyframe.time) / 4096F, 0.0F);
        }
        return node;
    }
}
