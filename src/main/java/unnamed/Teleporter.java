/*
 * Links actors that share a groupId and sends an actor that touches one of them to the other. On a
 * new entity, init scans the rule actors for a partner, installs a TeleportHandler that stores the
 * touching actor in shadow, and builds a heading and a box around the position. The next onTick
 * moves shadow to the partner's position plus the partner's heading, launches it along that
 * heading, and pushes the actors it lands on. A non-new entity has no partner or listener and only
 * builds a render node from the attachment's mesh range.
 */
package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Transformable;

public class Teleporter extends Actor {
	public Teleporter partner = null;
	public Actor shadow = null;
	public Vector3 direction = new Vector3();
	public BoundingBox transform2 = new BoundingBox();

	public void init(boolean isNewEntity) {
		if (isNewEntity) {
			for (int i=0; i<world.rules.actors.length; i++) {
				// Each later match overwrites partner, so the last one in the array wins; the
				// matched actor's own partner is set only by its own init.
				if (world.rules.actors[i] instanceof Teleporter && world.rules.actors[i] != this && world.rules.actors[i].groupId == groupId) {
					if (partner != null) {
					}
					partner = (Teleporter) world.rules.actors[i];
				}
			}
			
			this.collisionListener = new TeleportHandler();
			
			// Yaw is read from position.components[1]: yaw 0 gives (0, 0, 1) and yaw π/2 gives (1,
			// 0, 0), a unit vector in the xz plane.
			direction.set((float)Math.sin(position.components[1]), 0, (float)Math.cos(position.components[1]));
			
			this.transform2.max.setFromFloats(this.transform.position);
			this.transform2.max.addScalar(4194304);
			this.transform2.min.setFromFloats(this.transform.position);
			this.transform2.min.subtractLong(4194304L);
		} else {
			partner = null;
			this.collisionListener = null;
			
			if (attachment != null) {
				renderNode = new SceneNode();
				((Transformable)renderNode.group).setTranslation(transform.position.components[0], transform.position.components[1], transform.position.components[2]);
				
				for (int b=attachment.pivotX; b<attachment.pivotX + attachment.pivotY; b++) {
					renderNode.group.addChild(FallenMidlet.world.levelScene.meshes[b]);
				}
				
				renderNode.addToScene();
			}
		}
		
		flags = 0x20800;
		
		for (int i=0; i<2; i++) {
			transform.pair[i] = world.world.findFreeForShape(transform.position, -1, false, i);
		}
		
		register();
		updateTransform();
	}
	
	public void onTick(int tick) {
		if (shadow != null) {
			this.shadow.unregister();
			
			shadow.transform.position.copy(partner.transform.position);
			shadow.position.copy(partner.position);
			shadow.transform.position.add(partner.direction);
			
			for (int k=0; k<partner.transform.pair.length; k++) {
				if (shadow.transform.pair[k] != -1) {
					shadow.transform.pair[k] = shadow.world.world.findFreeForShape(shadow.transform.position, partner.transform.pair[k], false, k);
				}
			}
			
			shadow.velocity.copy(partner.direction);
			// The direction has length one, so the shadow leaves at speed 256 along the partner's
			// heading.
			shadow.velocity.scale(256.0f);
			
			shadow.flags &= (~8);
			
			shadow.register();
			shadow.updateTransform();
			
			this.world.world.collectConnected(this.partner.transform2, shadow.transform.pair[0], 0);
			
			// push every other overlapping actor in the collected sectors
			for (int k=0; k<this.world.world.visitCount; k++) {
				Actor list = this.world.world.layers[0].meshes[this.world.world.visitStack[k]].head;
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
			
			// Cleared so that each touch teleports once, until the handler records a new actor.
			shadow = null;
		}
	}
	
	public void onEvent(int tick) {
		if (renderNode != null) {
			renderNode.setVisible(false);
		}
	}
	
}
