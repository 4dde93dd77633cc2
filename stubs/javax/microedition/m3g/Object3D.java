/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public abstract class Object3D {
    public Object3D duplicate() {
        try {
            Object3D copy = (Object3D) getClass().newInstance();
            copyTo(copy);
            return copy;
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    void copyTo(Object3D copy) {
    }
}
