/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    private boolean depthTest = true;

    public boolean isDepthTestEnabled() {
        return depthTest;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    void copyTo(Object3D copy) {
        ((CompositingMode) copy).depthTest = depthTest;
    }
}
