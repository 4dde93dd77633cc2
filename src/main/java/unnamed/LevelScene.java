/*
 * Plain holder for a level's M3G meshes, decal meshes and textures, with no logic of its own.
 */
package unnamed;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

public class LevelScene {
    public Mesh[] meshes;
    public Mesh[] decalMeshes;

    public Texture2D[] textures;
}
