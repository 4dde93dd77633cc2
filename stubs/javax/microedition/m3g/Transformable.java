/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    public void setTranslation(float x, float y, float z) {
    }

    public void translate(float x, float y, float z) {
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
    }

    public void postRotate(float angle, float ax, float ay, float az) {
    }

    public void setScale(float x, float y, float z) {
    }

    public void setTransform(Transform transform) {
    }
}
