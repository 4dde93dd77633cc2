package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Transformable;

public class VehicleUnit extends Actor {
	public VehicleUnit partner = null;
	public Actor shadow = null;
	public Vector3 direction = new Vector3();
	public BoundingBox transform2 = new BoundingBox();

	public void init(boolean isNewEntity) {
		if (isNewEntity) {
			for (int i=0; i<world.entities.actors.length; i++) {
				if (world.entities.actors[i] instanceof VehicleUnit && world.entities.actors[i] != this && world.entities.actors[i].frameCount == frameCount) {
					if (partner != null) {
					}
					partner = (VehicleUnit) world.entities.actors[i];
				}
			}
			
			this.collisionListener = new LinkEffect();
			
			direction.set((float)Math.sin(position.components[1]), 0, (float)Math.cos(position.components[1]));
			
			this.transform2.max.subtract(this.transform.frameTime);
			this.transform2.max.adjustBy(4194304);
			this.transform2.min.subtract(this.transform.frameTime);
			this.transform2.max.adjustByLong(4194304L);
		} else {
			partner = null;
			this.collisionListener = null;
			
			if (attachment != null) {
				renderNode = new SceneNode();
				((Transformable)renderNode.group).setTranslation(transform.frameTime.components[0], transform.frameTime.components[1], transform.frameTime.components[2]);
				
				for (int b=attachment.start; b<attachment.start + attachment.count; b++) {
					renderNode.group.addChild(FallenMidlet.world.nodes.items[b]);
				}
				
				renderNode.addToScene();
			}
		}
		
		flags = 0x20800;
		
		for (int i=0; i<2; i++) {
			transform.matrix[i] = world.sectors.findSector(transform.frameTime, -1, false, i);
		}
		
		register();
		updateTransform();
	}
	
	public void onTick(int tick) {
		if (shadow != null) {
			this.shadow.unregister();
			
			shadow.transform.frameTime.copy(partner.transform.frameTime);
			shadow.position.copy(partner.position);
			shadow.transform.frameTime.add(partner.direction);
			
			for (int k=0; k<partner.transform.matrix.length; k++) {
				if (shadow.transform.matrix[k] != -1) {
					shadow.transform.matrix[k] = shadow.world.sectors.findSector(shadow.transform.frameTime, partner.transform.matrix[k], false, k);
				}
			}
			
			shadow.velocity.copy(partner.direction);
			shadow.velocity.scale(256.0f);
			
			shadow.flags &= (~8);
			
			shadow.register();
			shadow.updateTransform();
			
			this.world.sectors.collectSectors(this.partner.transform2, shadow.transform.matrix[0], 0);
			
			// push every other overlapping actor in the collected sectors
			for (int k=0; k<this.world.sectors.count; k++) {
				Actor list = this.world.sectors.layers[0].cells[this.world.sectors.foundCells[k]].firstActor;
				while (list != null) {					
					if (list == shadow) {
						list = list.children[0];
						continue;
					}
					
					if ((list.flags & 0x40002) != 0 && list.worldBounds.intersects(shadow.worldBounds, false)) {
						Knockback.applyImpulse(list, shadow, 1000, partner.direction, true);
					}
					list = list.children[0];
				}
			}
			
			shadow = null;
		}
	}
	
	public void onEvent(int tick) {
		if (renderNode != null) {
			renderNode.setVisible(false);
		}
	}
	
}
