/*
 * Static prop that loads model 20, sets no flags or layers and claims a free grid cell at its
 * position. On clients only, it attaches its first mesh to the scene, turned to its yaw plus 180
 * degrees. onTick does nothing and onEvent hides that mesh.
 */
package unnamed;

import javax.microedition.m3g.Transformable;

public class GridProp extends Actor {

	public void init(boolean isServer) {
		this.model = ModelLoader.getModel(20);
		flags = 0;
		layerMask = 0;
		
		for (int i=0; i<2; i++) {
			transform.pair[i] = -1;
		}
		// Only the first cell is searched; the second stays -1 from the loop above.
		transform.pair[0] = world.world.findFreeForShape(transform.position, -1, false, 0);
				
		lifeTime = 3;
		updateTransform();
		register();

		setAnim(0);
		
		if (this.model != null && !isServer) {
			this.renderNode = ModelGroup.attachMesh(model.meshes[0][0], transform.position, position.components[1]);
			((Transformable)renderNode.childMesh).setTranslation(transform.position.components[0], transform.position.components[1], transform.position.components[2]);
			((Transformable)renderNode.childMesh).setOrientation(180.0f + position.components[1] * 57.295776f, 0.0f, 1.0f, 0.0f);
		}
	}
	
	public void onTick(int tick) {

	}
	
	public void onEvent(int tick) {
		if (this.renderNode != null) {
			renderNode.setVisible(false);
		}
	}
}
