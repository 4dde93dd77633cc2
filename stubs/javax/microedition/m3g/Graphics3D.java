/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
    }

    public void releaseTarget() {
    }

    public void clear(Background background) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void resetLights() {
    }

    public void render(Node node, Transform transform) {
    }
}
