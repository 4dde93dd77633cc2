/*
 * Sets up a rotating health pickup that uses model 8. When active it gets layer mask 2 and one
 * shared Health25Handler; otherwise it has mask 0 and no listener. It then takes a grid slot and
 * zone index from its position, registers, and starts animation 0 with countdown -1.
 */
package unnamed;

public class Health25Pickup extends RotatingActor {

    private static Health25Handler shared = new Health25Handler();

    public void init(boolean isActive) {
        model = ModelLoader.getModel(8);
        flags = 0x800;

        if (isActive) {
            layerMask = 2;
            collisionListener = shared;
        } else {
            layerMask = 0;
            collisionListener = null;
        }

        // Only slot 0 is assigned below, so slot 1 keeps the -1 set here.
        for (int i = 0; i < 2; i++) {
            super.transform.pair[i] = -1;
        }

        super.transform.pair[0] = world.world.findFreeForShape(super.transform.position, -1, false, 0);
        super.transform.tag = world.zones.findZoneIndex(super.transform.position);

        updateTransform();
        register();
        setAnim(0);

        this.lifeTime = 8;
        this.countdown = -1;
    }
}
