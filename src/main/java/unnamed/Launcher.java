package unnamed;

// Launch pad: computes a launch velocity toward its target point and hands it
// to the actor it currently holds.

public class Launcher extends Actor {
    private Vector3 launchPoint = new Vector3();
    private static Vector3 aimVector = new Vector3();
    public Actor owner;

    public void init(boolean isServer) {
        collisionListener = new LaunchHandler();
        flags = 16908288;
        layerMask = 0;
        for (int k = 0; k < 2; k++) {
            super.transform.pair[k] = world.world.findFreeForShape(super.transform.position, -1, false, k);
        }
        if (state == -1) {
            return;
        }
        // offset from this launcher to its target point
        aimVector.copy(world.rules.points[state]);
        aimVector.subtract(super.transform.position);

        if (aimVector.components[1] < 0.0f) {
            return;
        }

        // search for the smallest upward speed (steps of 10) that still rises
        // when the target height is reached, then derive the horizontal speed
        // from the flight time
        float k = 0.0f;
        while (true) {
            float target = 0.0f;   // flight time
            float currentHeight = -32.0f;
            float vy = k;
            while (currentHeight < aimVector.components[1]) {
                if (vy <= 0.0f) {
                    break;
                }
                vy += -1.28f;
                currentHeight += vy * 0.01f;
                target += 0.01f;
            }
            if (vy > 0.0f) {
                launchPoint.set(
                    aimVector.components[0] / target,
                    k,
                    aimVector.components[2] / target
                );
                register();
                updateTransform();
                return;
            }
            k += 10.0f;
        }
    }

    public void onTick(int dt) {
        if (owner != null) {
            owner.velocity.copy(launchPoint);
            owner.flags &= ~8;
            owner = null;
        }
    }

    public void onEvent(int dt) {
        if (owner != null) {
            owner.velocity.copy(launchPoint);
            owner.flags &= ~8;
            owner = null;
        }
    }
}
