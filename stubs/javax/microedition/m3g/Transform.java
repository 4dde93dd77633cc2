/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public class Transform {
    public void setIdentity() {
    }

    public void set(Transform transform) {
    }

    public void postTranslate(float x, float y, float z) {
    }

    public void postRotate(float angle, float ax, float ay, float az) {
    }

    public void postScale(float x, float y, float z) {
    }
}
