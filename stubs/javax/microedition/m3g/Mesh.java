/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public class Mesh extends Node {
    VertexBuffer vertices;
    Appearance[] appearances = new Appearance[1];

    Mesh() {
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public int getSubmeshCount() {
        return appearances.length;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    void copyTo(Object3D copy) {
        Mesh mesh = (Mesh) copy;
        mesh.vertices = vertices;
        mesh.appearances = (Appearance[]) appearances.clone();
    }
}
