/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public class Image2D extends Object3D {
    Image2D() {
    }

    public Image2D(int format, int width, int height) {
    }
}
