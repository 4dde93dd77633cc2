/*
 * A plain container of per-vertex arrays and mesh bounds. The sized constructor fills the vertex,
 * normal, tangent and binormal arrays with zero vectors and sets every index to -1. It leaves
 * offsets, flags and data null, and the no-argument constructor leaves every field null.
 */
package unnamed;

public class MeshData {
    public Vector3[] vertices;
    public Vector3 min;
    public Vector3 max;
    public Vector3[] normals;
    public Vector3[] tangents;
    public Vector3[] binormals;
    public Vector3[] offsets;
    public int[] indices;
    public byte[] flags;
    public byte[] data;

    public MeshData() {
    }

    public MeshData(int size) {
        min = new Vector3();
        max = new Vector3();
        vertices = new Vector3[size];
        tangents = new Vector3[size];
        normals = new Vector3[size];
        binormals = new Vector3[size];
        indices = new int[size];
        for (int i = 0; i < size; i++) {
            vertices[i] = new Vector3();
            normals[i] = new Vector3();
            tangents[i] = new Vector3();
            binormals[i] = new Vector3();
            indices[i] = -1;
        }
    }
}
