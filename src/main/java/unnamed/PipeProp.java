/*
 * Static pipe scenery using model 21. It registers like the other props. When not active and the
 * model has loaded, it also attaches its first mesh to a render node at its position, turned by
 * its yaw; onEvent hides that node.
 */
package unnamed;


public class PipeProp extends Actor {

    public void init(boolean isActive) {
        model = ModelLoader.getModel(21);
        flags = 0;

        layerMask = 0;

        for (int i = 0; i < 2; i++) {
            transform.pair[i] = -1;
        }

        transform.pair[0] = world.world.findFreeForShape(transform.position, -1, false, 0);

        this.lifeTime = 3;

        super.updateTransform();
        register();
        setAnim(0);

        // The render node exists only for inactive copies whose model loaded, which is why onEvent
        // checks it for null.
        if (model != null && !isActive) {
            renderNode = ModelGroup.attachMesh(model.meshes[0][0], transform.position, super.position.components[1]);
            renderNode.childMesh.setTranslation(
                transform.position.components[0], transform.position.components[1], transform.position.components[2]);
            // The yaw is in radians: times 57.295776 gives degrees, and 180 is added. Example: yaw
            // 0 gives 180 degrees about the y axis.
            renderNode.childMesh.setOrientation(super.position.components[1] * 57.295776F + 180.0F, 0.0F, 1.0F, 0.0F);
        }
    }

    public void onTick(int deltaTime) {
    }

    public void onEvent(int eventType) {
        if (renderNode != null) {
            renderNode.setVisible(false);
        }
    }
}
