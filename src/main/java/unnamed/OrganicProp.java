/*
 * Static scenery using model 19 with flags and layer mask 0. It takes a free grid slot and
 * registers; onTick does nothing, and each onEvent call advances its animation frame.
 */
package unnamed;

public class OrganicProp extends Actor {

	public void init(boolean isServer) {
		this.model = ModelLoader.getModel(19);
		flags = 0;
		layerMask = 0;
		
		for (int i=0; i<2; i++) {
			transform.pair[i] = -1;
		}
		transform.pair[0] = world.world.findFreeForShape(transform.position, -1, false, 0);
				
		lifeTime = 3;
		updateTransform();
		register();

		setAnim(0);
	}
	
	public void onTick(int tick) {

	}
	
	public void onEvent(int tick) {
		this.advanceFrame(tick);
	}
}
