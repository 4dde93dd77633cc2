package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexBuffer;

/** Helper for drawing a loaded model at a screen position, turned by the current view angle. */
public class ModelRenderer {

    private static Transform transform;
    private static Image2D image;
    private static Background background;
    private static Texture2D texture;
    private static Camera camera;

    private ModelRenderer() {
    }

    public static void init() {
        image = new Image2D(100, 64, 64);
        texture = new Texture2D(image);
        background = new Background();
        background.setDepthClearEnable(true);
        background.setColorClearEnable(true);
        background.setColor(0xffffff);
        transform = new Transform();
        camera = new Camera();
    }

    /**
     * Draws every mesh of the first mesh set of the given model.
     * @param model a model index to look up and draw
     * @param x the model's x location
     * @param y the model's y location
     * @param size the size the model is scaled to
     * @param height not used
     * @param g the low-level graphics instance
     * @param parent the transformation the model is placed in
     * @param tint the default vertex color used while drawing
     */
    public static void renderModel(
        int model, float x, float y, float size, float height, Graphics3D g, Transform parent, int tint
    ) {
        ModelData data = ModelLoader.getModel(model);
        if (data == null) {
            return;
        }

        // Compute the model's extent; the larger of width and height scales it to the requested size
        float u = ((data.bounds.max.components[0] - data.bounds.min.components[0]) >> 16);
        float w = ((data.bounds.max.components[1] - data.bounds.min.components[1]) >> 16);
        float h = ((data.bounds.max.components[2] - data.bounds.min.components[2]) >> 16);
        float maxSize = (u < w ? w : u);

        // Clear the second texture unit on every part
        for (int j = 0; j < data.meshes[0].length; j++) {
            data.meshes[0][j].getAppearance(0).setTexture(1, null);
        }

        // Place, scale and turn each part, then draw it with the tint
        for (int j = 0; j < data.meshes[0].length; j++) {
            transform.set(parent);
            transform.postTranslate(x + size * .5f, y + size * .5f, 0);
            transform.postScale(-size / maxSize, -size / maxSize, -size / maxSize);
            transform.postRotate(FallenMidlet.menu.angle, 0, 1, 0);
            VertexBuffer vbb = data.meshes[0][j].getVertexBuffer();
            vbb.setDefaultColor(tint);
            g.render(data.meshes[0][j], transform);
            vbb.setDefaultColor(-1);
        }
    }
}
