/*
 * Sets up a rotating shield pickup using model 15. On the server it gets layer mask 2 and one
 * shared Shield100Handler; otherwise it has mask 0 and no listener. It takes a grid slot and zone
 * index, registers, and starts animation 0 with countdown -1.
 */
package unnamed;

public class Shield100Pickup extends RotatingActor {
    private static Shield100Handler palette = new Shield100Handler();

    public void init(boolean isServer) {
        model = ModelLoader.getModel(15);
        flags = 2048;
        if (isServer) {
            layerMask = 2;
            collisionListener = palette;
        } else {
            layerMask = 0;
            collisionListener = null;
        }
        // Only slot 0 is assigned afterwards, so slot 1 remains -1.
        for (int i = 0; i < 2; i++) super.transform.pair[i] = -1;
        super.transform.pair[0] = world.world.findFreeForShape(super.transform.position, -1, false, 0);
        super.transform.tag = world.zones.findZoneIndex(super.transform.position);
        updateTransform();
        register();
        setAnim(0);
        lifeTime = 8;
        countdown = -1;
    }
}
