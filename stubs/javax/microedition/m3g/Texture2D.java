/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public static final int WRAP_REPEAT = 241;
    private Image2D image;

    Texture2D() {
    }

    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException();
        }
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }

    public void setWrapping(int wrapS, int wrapT) {
    }

    void copyTo(Object3D copy) {
        ((Texture2D) copy).image = image;
    }
}
