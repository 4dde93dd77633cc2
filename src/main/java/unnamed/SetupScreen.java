package unnamed;

public class SetupScreen extends RotatingActor {
    private static BonusHandler palette = new BonusHandler();

    public void init(boolean flag) {
        model = ModelLoader.getModel(15);
        flags = 2048;
        if (flag) {
            layerMask = 2;
            collisionListener = palette;
        } else {
            layerMask = 0;
            collisionListener = null;
        }
        for (int i = 0; i < 2; i++) super.transform.matrix[i] = -1;
        super.transform.matrix[0] = world.scene.addEntity(super.transform.frameTime, -1, false, 0);
        super.transform.offset = world.inputManager.findCell(super.transform.frameTime);
        updateTransform();
        register();
        setAnim(0);
        lifeTime = 8;
        countdown = -1;
    }
}
