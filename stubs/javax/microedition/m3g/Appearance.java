/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private final Texture2D[] textures = new Texture2D[2];
    private CompositingMode compositingMode;

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositingMode = mode;
    }

    void copyTo(Object3D copy) {
        Appearance appearance = (Appearance) copy;
        appearance.textures[0] = textures[0];
        appearance.textures[1] = textures[1];
        appearance.compositingMode = compositingMode;
    }
}
