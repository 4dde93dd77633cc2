/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
package javax.microedition.m3g;

public class Background extends Object3D {
    public void setDepthClearEnable(boolean enable) {
    }

    public void setColorClearEnable(boolean enable) {
    }

    public void setColor(int argb) {
    }
}
