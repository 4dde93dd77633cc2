package unnamed;

import javax.microedition.m3g.Mesh;

/** Index range into the scene's groups, with a scale and meshes. */
public class MeshRange {
        public int startIndex,count;
        public float scale;
        public Mesh[] meshes;
}
