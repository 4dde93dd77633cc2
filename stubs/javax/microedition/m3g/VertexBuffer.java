/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private int defaultColor = 0xFFFFFFFF;

    public int getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }

    void copyTo(Object3D copy) {
        ((VertexBuffer) copy).defaultColor = defaultColor;
    }
}
