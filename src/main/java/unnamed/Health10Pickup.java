/*
 * Sets up a rotating health pickup that uses model 7. On the server it gets layer mask 2 and one
 * Health10Handler shared by every instance; otherwise it has mask 0 and no listener. It then takes
 * a free grid slot and a zone index from its position, registers, starts animation 0, and sets
 * countdown to -1.
 */
package unnamed;

public class Health10Pickup extends RotatingActor {
    // Shared collision handler, used when `first` is true.
    private static Health10Handler sharedState;

    static {
        sharedState = new Health10Handler();
    }

    public void init(boolean isServer) {
        model = ModelLoader.getModel(7);
        controller = null;

        flags = 2048; // 0x800

        if (isServer) {
            layerMask = 2;
            collisionListener = sharedState;
        } else {
            // zeroes the layer mask / handler pointer.
            layerMask = 0;
            collisionListener = null;
        }

        // Both pair slots are reset to -1 first; only slot 0 is filled below, so slot 1 stays -1.
        for (int k = 0; k < 2; k++) {
            super.transform.pair[k] = -1;
        }

        super.transform.pair[0] = world.world.findFreeForShape(super.transform.position, -1, false, 0);

        super.transform.tag = world.zones.findZoneIndex(super.transform.position);

        updateTransform();

        register();


        setAnim(0);

        lifeTime = 8;
        countdown = -1;
    }
}
