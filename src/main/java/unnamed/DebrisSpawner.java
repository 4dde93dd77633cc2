/*
 * Breaks an actor's model into flying pieces, one pooled entity per model column, and moves each
 * piece on later ticks. spawnDebris places each piece at its model point, turned by the actor's
 * heading. It gives the piece an outward push plus the actor's force and a random spin, then
 * registers it. updateDebris is then called per piece with elapsed time, which it scales by 0.001.
 * It applies gravity, bounces the piece off walls, settles it on upward-facing surfaces and builds
 * its render transform. A return of 0 means the piece was unregistered. All scratch state is
 * static, so calls must not overlap.
 */
package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public class DebrisSpawner {

   public static Random random = new Random();   
   private static Vector3 scratchVec = new Vector3();
	
	private DebrisSpawner() {
	}

    /**
     * Stops at the first null from the pool, so when it runs out the remaining pieces are dropped
     * and the earlier ones stay registered.
     */
    public static void spawnDebris(Actor actor) {    
    	PassiveEntity unit;
       
        for (int i = 0; i < actor.model.columns; i++)
        {
            unit = actor.world.entityPool.acquire();
            if (unit == null)
                return;        
        
			FallenMidlet.world.soundPlayer.enqueue(0, actor.transform.position);							
			unit.lifeTime = 3 ;
			unit.speed = 0f;
			unit.speedLevel = 3;
            unit.flags = 0x400 | 0x8000 | 0x100000;
            unit.layerMask = 0;
            unit.pieceIndex = i;
            scratchVec.copy(actor.model.points[i][actor.meshIndex]);
            // Turns model point i of the current mesh about the vertical axis by the heading in
            // component 1, with x and z negated. At heading 0, point (2, 5, 3) gives (-2, 5, -3)
            // before the actor's position is added.
            unit.transform.position.set(
            		(- scratchVec.components[0] *(float)Math.cos(actor.position.components[1]) -  scratchVec.components[2] *(float)Math.sin(actor.position.components[1])),
      						 scratchVec.components[1] ,
      						(- scratchVec.components[2] *(float)Math.cos(actor.position.components[1])  + scratchVec.components[0] *(float)Math.sin(actor.position.components[1])) );
      			unit.transform.position.add(actor.transform.position);
            unit.position.copy(actor.position);
            // The slot search starts from the actor's own slot, and pair[1] is set to -1.
            unit.transform.pair[0] = unit.world.world.findFreeForShape(unit.transform.position, actor.transform.pair[0], true, 0);
     				for (int d = 1; d < 2; d++)
     						unit.transform.pair[d] = -1;       
            unit.animIndex = actor.animIndex;
            unit.frameIndex = actor.frameIndex; 
            unit.frameTime = actor.frameTime;
            unit.meshIndex = actor.meshIndex;
            // The horizontal push comes from the point's x offset turned by the heading, and the
            // actor's force scaled by 1.28 is added to it.
            unit.velocity.set((float)Math.cos(unit.position.components[1]) * -actor.model.points[i][actor.meshIndex].components[0],
                              0,
                              (float)Math.sin(unit.position.components[1]) *  actor.model.points[i][actor.meshIndex].components[0] );
            scratchVec.copy(actor.force);
            scratchVec.scale(1+ 0.28f);
            unit.velocity.add(scratchVec);
             

						// random spin
            for (int d = 0; d < 3; d++) 
                unit.acceleration.components[d] =  (float)(random.nextFloat() * 2f * Math.PI - Math.PI) ;
                                             
            // In elapsed-time units, the time before updateDebris spawns its first effect.
            unit.cooldown  = 200;
            unit.controller = null;
            unit.attachment = null;
            unit.model = actor.model; 
            // The texture comes from the zone's kind, so outside any zone the piece gets none.
            Keyframe tile = FallenMidlet.world.levelState.zones.findZone(unit.transform.position);
            Texture2D texture = null;
            if (tile != null)
                texture = TextureBank.textures[tile.kind];
            unit.renderNode = MeshPool.acquire(actor.model.meshes[0][i], texture);
            unit.register();
            unit.updateTransform();
         		unit.collisionFlags = 0;
        }

    }


      
	/**
	 * Returns 0 once the piece is unregistered and 1 while it lives. A piece with no slot is
	 * dropped at once.
	 */
	public static int updateDebris(PassiveEntity shot, int elapsedTime) {         	
 
        if (shot.transform.pair[0] == -1) {
            shot.unregister();  
            return 0;
        }
                            
      	shot.cooldown -= elapsedTime;

		// Bit 1 marks a settled piece. It stays still until its 10000 cooldown runs out, then it
		// is removed.
		if (shot.cooldown < 0 && (shot.collisionFlags & 1) != 0) { 
			shot.unregister();
    		return 0;
		}    		
                  		
      	if ((shot.collisionFlags & 1) != 0) {
                    
    		return 1;
        }    
                      		
      	// While the piece moves, an effect spawns each time cooldown drops below zero. With
      	// elapsed 50 per call, 200 reaches -50 on the fifth call and then resets to 200.
      	if (shot.cooldown < 0) {
       		Spawner.spawn(shot.transform.position, shot.transform.pair[0], 0);
       		shot.cooldown = 200;                
        }
        

	// record the moving entity's slots
		scratchVecB.copy(shot.transform.position);
		scratchIndex[0] = shot.transform.pair[0];		
		for (int i = 1; i < 2; i++)
			scratchIndex[i] = -1;        

        // Project the movement
        for (int i = 0; i < 3; i++)
            scratchVecD.components[i] = shot.transform.position.components[i] +
                shot.velocity.components[i] * elapsedTime * 0.001f;

		// The next position is position plus velocity times elapsed/1000. When moveActor reports
		// contact, a normal with a positive up component settles the piece. Any other normal
		// reflects velocity as v - 2(v·n)n, so (0,0,-10) against (0,0,1) becomes (0,0,10); speed
		// is kept only if n has unit length.
		if (shot.world.rules.moveActor(shot, scratchVecD)) {
			scratchVecE.set(0, 1, 0);

			if (shot.contactNormal.dot(scratchVecE) > 0 ) {
				shot.collisionFlags =  1;  
	            shot.cooldown = 10000;   
			} else
	                // Bounce off the surface.
	                {         
	        float dot;
	
	            // Copy speed.
	        scratchVecE.copy(shot.velocity);
	            // Reflect speed.
	         dot = scratchVecE.dot(shot.contactNormal);
	         scratchVecC.copy(shot.contactNormal);
	        scratchVecC.scale(2 * -dot);
	        scratchVecE.add(scratchVecC); 
	        shot.velocity.copy(scratchVecE);
			}
		}
		// Moving can leave the piece without a slot, so the slot is checked again.
		if (shot.transform.pair[0] == -1) {
			shot.unregister();
			return 0;
		}

        // Update velocity.
        shot.velocity.components[1] += -128.0f * elapsedTime * 0.001f;         

        // Velocity has just lost 128 units per second of upward speed. Each angle is wrapped at
        // most once per call, which keeps it in -PI..PI only while a step stays under 2*PI.
        for (int i = 0; i < 3; i++) {
            // Spin, keeping each angle within -PI..PI.
            shot.position.components[i] += elapsedTime * shot.acceleration.components[i] * 0.001f;
            if (shot.position.components[i] < -Math.PI) 
                shot.position.components[i] += Math.PI * 2;
            if (shot.position.components[i] > Math.PI) 
                shot.position.components[i] -= Math.PI * 2;
        }        
		shot.renderNode.setVisible(false);      

		
		Keyframe tile = FallenMidlet.world.levelState.zones.findZone(shot.transform.position);
		if (tile != null) {
			 // Maps the second texture slot onto the zone. It is rotated by the heading in
			 // degrees, scaled by -1/16384, and offset from the tile by one unit per 4096 world
			 // units.
			 Transformable texture = shot.renderNode.childMesh.getAppearance(0).getTexture(1);
	 		if (texture != null) {
	 			texture.setOrientation((float)((shot.position.components[1] + Math.PI) * 180 / Math.PI), 0, 0, 1);                           	
	 			texture.setScale(-1 / 16384f, -1 / 16384f, -1 / 16384f);
	 			texture.setTranslation( tile.z + ((shot.transform.position.components[2] - tile.y) / 4096f) ,  tile.weight +  ((shot.transform.position.components[0] - tile.time) / 4096f) , 0);
 			}        
		} 
		
			// Builds the piece transform: move to the position, rotate about Y by component 0 plus
			// PI in degrees, shift back by the model point so the piece turns about its own
			// offset, then scale.
			scratchTransform.setIdentity();
			scratchTransform.postTranslate(shot.transform.position.components[0], shot.transform.position.components[1], shot.transform.position.components[2] );	
			scratchTransform.postRotate((float)((shot.position.components[0] + Math.PI) * 180 / Math.PI), 0, 1, 0);
			scratchTransform.postTranslate(- shot.model.points[shot.pieceIndex][shot.meshIndex].components[0],
																		 - shot.model.points[shot.pieceIndex][shot.meshIndex].components[1], 
					 													 - shot.model.points[shot.pieceIndex][shot.meshIndex].components[2]);
			scratchTransform.postScale( shot.scale.components[0], shot.scale.components[1], shot.scale.components[2]);

			shot.renderNode.group.setTransform(scratchTransform);

        return 1;
    }
    
  private static int[] scratchIndex = new int[2];

  private static Vector3 scratchVecB = new Vector3();
  private static Vector3 scratchVecD = new Vector3();
  private static Vector3 scratchVecC = new Vector3(); 
  private static Vector3 scratchVecE = new Vector3();

	static private Transform scratchTransform = new Transform();
}
