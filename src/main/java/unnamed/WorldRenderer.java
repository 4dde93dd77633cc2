/*
 * Draws one frame of the 3D world with M3G. renderToTarget binds the surface's Graphics3D and
 * clears it. When the surface size changes it also refreshes the camera projection, then places
 * the camera from an actor's location and angles. renderSectorNodes, renderLayers and renderScene
 * then draw sector geometry, sector actors with the sky, and the HUD, and flushToScreen releases
 * the target and shows the image. Per-entity drawing temporarily rewrites shared textures,
 * compositing modes and texture transforms, and restores them after rendering. Scratch vectors and
 * one shared modelTransform are reused by every draw call, so draw calls must not overlap.
 */
package unnamed;

import fallen.FallenMidlet;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public class WorldRenderer {

	/**
	 * Supplies the drawing surface, its Graphics3D and target, plus the level and node table read
	 * by renderSectorNodes.
	 */
	private GameLoop canvas;         // parent game reference
	public Camera camera;             // 3D camera
	public HudPanel hudPanel;  // scene renderer
	/**
	 * Rebuilt from identity by every setCameraFromEntity; renderScene reuses it to place the HUD
	 * for the same view.
	 */
	private Transform cameraTransform;  // camera transform
	/**
	 * Holds the scene nodes of one sector only; it is rebuilt only when renderSectorNodes is asked
	 * for a different sector than cachedSceneIndex.
	 */
	private Group worldGroup;     // scene root node group

	// ============== CONSTANTS ==============
	public final float fieldOfView = 90.0f;  // vertical field of view in degrees
	public final float nearClip = 4.0f;      // near clipping distance
	// =======================================

	// view frustum dimensions
	// updated when canvas dimensions change
	public float viewWidth, viewHeight;
	
	/**
	 * Eye position written by setCameraFromEntity and read by renderEntity to turn controller
	 * meshes toward the viewer, so the camera must be set before entities are drawn.
	 */
	private Vector3 lastPosition = new Vector3(); // last camera position

	/**
	 * Starts at zero, so the first updateViewport sees a size change and sets up the projection.
	 */
	private int viewportWidth;

	private int viewportHeight;

	/**
	 * For axis index a, the two other axes in cyclic order: 0 gives (1,2), 1 gives (2,0), 2 gives
	 * (0,1). renderFading uses them to pick texture u and v from world coordinates.
	 */
	private int[][] axisPairs; // axis combination pairs for orthogonal planes

	// === SCRATCH VARIABLES FOR SCENE DRAWING ===
	// these are reused to reduce garbage collection activity

  private int cachedSceneIndex; // id of cached sector
  // ===========================================

	// ============= SCRATCH VARIABLES ===========
	public Vector3 scratchVecA = new Vector3();
	/**
	 * scratchVecA and scratchVecB are overwritten while renderEntity orients a controller mesh, so
	 * values stored in them do not survive a renderEntity call.
	 */
	public Vector3 scratchVecB = new Vector3();
	public Vector3 scratchVecC = new Vector3();
	/**
	 * Reset to identity before each use in renderEntity and renderFading, so no state carries
	 * between entities.
	 */
	public Transform modelTransform = new Transform();
	/**
	 * scratchVecD to scratchVecF are used only by renderFading.
	 */
	private Vector3 scratchVecD = new Vector3();
	private Vector3 scratchVecE = new Vector3();
	private Vector3 scratchVecF = new Vector3();
	// ===========================================
	
	public WorldRenderer( GameLoop canvas ) {
		this.canvas = canvas;
		// create camera
		camera = new Camera();
		cameraTransform = new Transform();
		hudPanel = new HudPanel();
		worldGroup = new Group();
		// create axis pairs
		axisPairs = new int[3][2];
		axisPairs[0][0] = 1; axisPairs[0][1] = 2;
		axisPairs[1][0] = 2; axisPairs[1][1] = 0;
		axisPairs[2][0] = 0; axisPairs[2][1] = 1;
	}
	
	/**
	 * Exceptions from clearing the HUD panel are swallowed, so update never fails.
	 */
	public void update() {
		try {
			// clear the scene renderer
			if (hudPanel != null)
				hudPanel.clear();
		} catch (Exception ex) {
		}
	}

	public void clearScene() {
		// Removing child 0 until none remain detaches every node while avoiding shifting indices.
		while (worldGroup.getChildCount() != 0)
			worldGroup.removeChild(worldGroup.getChild(0));
		cachedSceneIndex = -1;
	}

	// update view viewport size and camera projection
	private void updateViewport() {
		// Returns early when the size is unchanged, so the surface reset and setPerspective run
		// only on the first frame and after a resize.
		if ( viewportWidth == canvas.platform.getWidth() 
				&& viewportHeight == canvas.platform.getHeight() )
			return;
		// update canvas reference
		canvas.platform.refreshGraphics();
		// update viewport
		viewportWidth = canvas.platform.getWidth();
		viewportHeight = canvas.platform.getHeight();
		// For example a 240x320 surface gives an aspect ratio of 0.75.
		float aspectRatio = (float)viewportWidth / (float)viewportHeight;
		camera.setPerspective( fieldOfView, aspectRatio, nearClip, 4000.0f );
		// tangent of half the field of view
		viewHeight = 2.0f * (float)Math.tan( 0.7853981852531433 ) * nearClip;
		// With nearClip 4 the near-plane height is 2 * tan(45°) * 4 = 8; at aspect 0.75 viewWidth
		// becomes 6. renderScene hands both to the HUD.
		viewWidth = viewHeight * aspectRatio;
	}

	// computes 3D render view matrix from level player's position and angle
	public void setCameraFromEntity( Actor player ) {
		// M3G rotations take degrees while actor angles are in radians.
		float toDegree = 180.0f / 3.1415927f;
		float horzAng, azim, elev;
		// The translation is applied first, so the rotations that follow turn the view about the
		// eye point rather than the world origin.
		cameraTransform.setIdentity();
		// Creatures get their eye raised by eyeHeight and their angles offset by bobOffset and
		// knockback; any other actor uses its location and angles unchanged.
		if( player instanceof Creature ) {
			Creature monster = (Creature)player;
			// translate view transform to player's location
			cameraTransform.postTranslate(
				player.transform.position.components[0],
				player.transform.position.components[1] + monster.eyeHeight,
				player.transform.position.components[2] );
			// Must match the translation above, since renderEntity orients controllers toward this
			// point.
			lastPosition.set( player.transform.position.components[0],
				player.transform.position.components[1] + monster.eyeHeight,
				player.transform.position.components[2] );
			// transform view according to player's position (bob/knockback)
			horzAng = player.position.components[0] +
				      monster.bobOffset.components[0] +
				      monster.knockback.components[0];
			azim = player.position.components[1] +
				   monster.bobOffset.components[1] +
				   monster.knockback.components[1];
			elev = player.position.components[2] +
				   monster.bobOffset.components[2] +
				   monster.knockback.components[2];
		} else {
			// translate view transform to player's location
			cameraTransform.postTranslate(
				player.transform.position.components[0], 
				player.transform.position.components[1],
				player.transform.position.components[2] );
			lastPosition.set( player.transform.position.components[0], 
				player.transform.position.components[1],
				player.transform.position.components[2] );
			// transform view according to player's position
			horzAng = player.position.components[0];
			azim = player.position.components[1];
			elev = player.position.components[2];
		}
		// Pitch by component 0 about a horizontal axis that follows the yaw: with azim 0 the axis
		// is (cos π, 0, sin π) = (-1, 0, 0).
		cameraTransform.postRotate( toDegree * horzAng, (float)Math.cos(-azim + Math.PI), 0.0f, (float)Math.sin(-azim + Math.PI) );
		// Yaw about Y; the added 180° turns the M3G camera, which looks down -Z, to the opposite
		// heading. Roll about Z by component 2 follows.
		cameraTransform.postRotate( toDegree * azim + 180.0f, 0.0f, 1.0f, 0.0f );
		cameraTransform.postRotate( toDegree * elev, 0.0f, 0.0f, 1.0f );
	}

	// this method is called right at the beginning of rendering
	public boolean renderToTarget( Actor player ) {
		// ensure the canvas is available
		if ( !canvas.platform.isCurrent() )
			return false;
		// Any exception while binding, clearing or setting the camera makes the method report
		// false so the caller can skip the frame.
		try {
			// bind previously created target image
			canvas.platform.graphics3D.bindTarget( canvas.platform.graphics );
			// clear target image
			canvas.platform.graphics3D.clear( null );
			// With a null player the target is still bound and cleared, but no camera is placed.
			if( player != null ) {
				// update viewport settings if necessary
				updateViewport();
				// set camera position
				setCameraFromEntity( player );
				// set camera
				canvas.platform.graphics3D.setCamera( camera, cameraTransform );
				// clear again
				canvas.platform.graphics3D.clear( null );
			}
	    } catch ( Exception e ) {
	    	return false;
	    }
	    return true;
	}

	// this flushes the target image to the screen 
	public void flushToScreen() {
		// Pairs with the bindTarget in renderToTarget. The flush runs while holding
		// FallenMidlet.lock so it is serialized with other code that synchronizes on that lock.
		canvas.platform.graphics3D.releaseTarget();
		// flush graphics to display
		synchronized( FallenMidlet.lock ) {
			( (GameCanvas)canvas.platform ).flushGraphics();
		}
	}

	// renders entity model, if available
	public void renderEntity( Actor entity, Graphics3D graphics ) {
		float toDegree = 180.0f / 3.1415927f;
		// Mark which shared texture transforms were changed so they are reset to identity after
		// drawing.
		boolean freeMatrix = false, freeTexMat = false;

		// Multiplies the entity scale only on the path without flag 0x8000; only lifeTime 5
		// changes it.
		float meshScale = 1.0f;

		Transformable meshTransform = null;
		Texture2D texMat = null;

		// A compositing mode borrowed from another model's appearance, and the entity's own mode
		// to put back afterwards.
		CompositingMode savedCompMode = null, newCompMode = null;
		boolean savedDepthTest = true;
		
		// Entities without a model skip straight to their controller and attachments.
		if( entity.model != null ) {
  		Mesh[] meshList = entity.getMeshes();
  		MeshRange range;
  		Appearance appearance;
  		// lifeTime selects how texture unit 1 of the model is set up before drawing. Most cases
  		// borrow texture 0 of a cached model and give it a scale of 0.000244140625 * -0.25 =
  		// -1/16384 per axis.
  		switch( entity.lifeTime ) {
  			case 3:
  				// The keyframe found at the entity's location chooses a TextureBank texture by its
  				// kind; when none is found, unit 1 is set to null.
  				Keyframe keyframe = FallenMidlet.world.levelState.zones.findZone( entity.transform.position );
  				texMat = null;
  				if( keyframe != null ) {
  					texMat = TextureBank.textures[keyframe.kind];
  					texMat.setOrientation( 0.0f, 0.0f, 0.0f, 0.0f );
  					// Converts position[1] from radians to degrees and adds 180°, so an angle of 0
  					// gives 180°.
  					texMat.postRotate( (float)(180.0 * ( entity.position.components[1] + Math.PI ) / Math.PI), 0.0f, 0.0f, 1.0f );
  					texMat.setScale( 0.000244140625f * -0.25f, 0.000244140625f * -0.25f, 0.000244140625f * -0.25f );
  					// The offset from the keyframe is divided by 4096; for example, a location[2]
  					// 8192 above keyframe.y adds 2 to keyframe.z.
  					texMat.setTranslation( keyframe.z + ( entity.transform.position.components[2] - keyframe.y ) / 4096.0f,
  							keyframe.weight + ( entity.transform.position.components[0] - keyframe.time ) / 4096.0f, 0.0f );
  				}
  				meshList[0].getAppearance(0).setTexture(1,texMat);
  				// Set even when texMat is null; the reset at the end also checks texMat.
  				freeTexMat = true;
  				break;
  			case 7:
  				// meshTransform here is texture 0 of the first mesh. It is stretched in u by 0.1
  				// times scale[2], and freeMatrix resets it after drawing.
  				meshTransform = meshList[0].getAppearance(0).getTexture(0);
  				meshTransform.setScale( entity.scale.components[2] * 0.1f, 1.0f, 1.0f );
  				// A missing cached model returns at once, so nothing of this entity, its
  				// controller or its attachments is drawn.
  				range = ModelCache.loadModel( 8 );
        	if( range == null )
        		return;
        	texMat = range.meshes[0].getAppearance(0).getTexture(0);
        	texMat.setScale( 0.000244140625f * -0.25f, 0.000244140625f * -0.25f, 0.000244140625f * -0.25f );
        	// u is offset by entity.speed, so changing speed scrolls the borrowed texture.
        	texMat.setTranslation( entity.speed, 0.5f, 0.0f );
        	meshList[0].setScale( 1.0f, 1.0f, entity.scale.components[2] );
        	meshList[0].getAppearance(0).setTexture(1,texMat);
        	freeMatrix = true;
        	freeTexMat = true;
  				break;
  			// Besides the texture, this case swaps in the compositing mode of model 4.
  			case 1:
        	range = ModelCache.loadModel( 4 );
        	if( range == null )
        		return;
        	texMat = range.meshes[0].getAppearance(0).getTexture(0);
        	texMat.setScale( 0.000244140625f * -0.25f, 0.000244140625f * -0.25f, 0.000244140625f * -0.25f );
        	texMat.setTranslation( entity.speed, 0.5f, 0.0f );
        	appearance = meshList[0].getAppearance(0);
        	savedCompMode = appearance.getCompositingMode();
        	newCompMode = range.meshes[0].getAppearance(0).getCompositingMode();
        	appearance.setCompositingMode( newCompMode );
        	savedDepthTest = newCompMode.isDepthTestEnabled();
        	// The borrowed mode takes the entity's own depth-test setting while it is in use; its
        	// previous value stays in savedDepthTest and is written back after drawing.
        	newCompMode.setDepthTestEnable( savedCompMode.isDepthTestEnabled() );
        	appearance.setTexture(1,texMat);
        	freeTexMat = true;
        	break;
  			// Same as case 1 but with model 6's compositing mode and texture.
  			case 4:
        	range = ModelCache.loadModel( 6 );
        	if( range == null )
        		return;
        	appearance = meshList[0].getAppearance(0);
        	savedCompMode = appearance.getCompositingMode();
        	newCompMode = range.meshes[0].getAppearance(0).getCompositingMode();
        	appearance.setCompositingMode( newCompMode );
        	savedDepthTest = newCompMode.isDepthTestEnabled();
        	newCompMode.setDepthTestEnable( savedCompMode.isDepthTestEnabled() );
        	texMat = range.meshes[0].getAppearance(0).getTexture(0);
        	texMat.setScale( 0.000244140625f * -0.25f, 0.000244140625f * -0.25f, 0.000244140625f * -0.25f );
        	texMat.setTranslation( entity.speed, 0.5f, 0.0f );
        	appearance.setTexture(1,texMat);
        	freeTexMat = true;
        	break;
  			// Only sets unit 1 from model 8's texture; meshScale stays 1.
  			case 6:
        	range = ModelCache.loadModel( 8 );
        	if( range == null )
        		return;
        	texMat = range.meshes[0].getAppearance(0).getTexture(0);
        	texMat.setScale( 0.000244140625f * -0.25f, 0.000244140625f * -0.25f, 0.000244140625f * -0.25f );
        	texMat.setTranslation( entity.speed, 0.5f, 0.0f );
        	meshList[0].getAppearance(0).setTexture(1,texMat);
        	freeTexMat = true;
        	break;
  			case 5:
        	range = ModelCache.loadModel( 8 );
        	if( range == null )
        		return;
        	texMat = range.meshes[0].getAppearance(0).getTexture(0);
        	texMat.setScale( 0.000244140625f * -0.25f, 0.000244140625f * -0.25f, 0.000244140625f * -0.25f );
        	texMat.setTranslation( entity.speed, 0.5f, 0.0f );
        	// For example a speed of 0.5 halves the model on every axis in the non-0x8000 path.
        	meshScale = entity.speed; // world scale is animated as well
        	meshList[0].getAppearance(0).setTexture(1,texMat);
        	freeTexMat = true;
        	break;
  			// Puts model 10's texture in unit 1 of every mesh without changing its transform, so
  			// nothing needs resetting.
  			case 8:
  				range = ModelCache.loadModel( 10 ); 
        	if( range == null )
        		return;
        	texMat = range.meshes[0].getAppearance(0).getTexture(0);
        	for( int i = 0; i < meshList.length; i++) {
          	meshList[i].getAppearance(0).setTexture(1,texMat);
        	}
        	break;
  			// Entities that need no effect have unit 1 cleared on all meshes.
  			default: // clear the second texture slot
  				for( int i = 0; i < meshList.length; i++ ) {
    	  		meshList[i].getAppearance(0).setTexture(1,null);
    			}
  				break;
  		}

  		// With flag 0x8000 only meshList[pieceIndex] is drawn, with yaw only and the model's stored
  		// offset removed; otherwise every mesh is drawn with the full three-angle rotation.
  		if( ( entity.flags & 0x8000 ) != 0) {
    		// create transform according to entity location
    		modelTransform.setIdentity();
    		modelTransform.postTranslate( entity.transform.position.components[0], entity.transform.position.components[1], entity.transform.position.components[2] );
    		// Yaw from position[0]: radians to degrees plus 180°.
    		modelTransform.postRotate( (float) (180.0 * ( entity.position.components[0] + Math.PI ) / Math.PI), 0.0f, 1.0f, 0.0f );
    		// Applied after the rotation, so the offset is subtracted in the model's rotated
    		// frame.
    		modelTransform.postTranslate( -entity.model.points[entity.pieceIndex][entity.meshIndex].components[0], -entity.model.points[entity.pieceIndex][entity.meshIndex].components[1], -entity.model.points[entity.pieceIndex][entity.meshIndex].components[2] );
    		modelTransform.postScale( entity.scale.components[0], entity.scale.components[1], entity.scale.components[2] );
    		// render entity model
    		graphics.render( meshList[entity.pieceIndex], modelTransform );
    	} else {
    		// create model transform according to entity location
    		modelTransform.setIdentity();
    		modelTransform.postTranslate( entity.transform.position.components[0], entity.transform.position.components[1], entity.transform.position.components[2] );
    		// Same pitch, yaw and roll order as setCameraFromEntity, using the entity's position
    		// components directly.
    		modelTransform.postRotate( toDegree * entity.position.components[0], (float)Math.cos(-entity.position.components[1] + Math.PI), 0.0f ,(float)Math.sin(-entity.position.components[1] + Math.PI) );
    		modelTransform.postRotate( toDegree * entity.position.components[1] + 180.0f, 0.0f, 1.0f, 0.0f );
    		modelTransform.postRotate( toDegree * entity.position.components[2], 0.0f, 0.0f, 1.0f );
    		modelTransform.postScale( entity.scale.components[0] * meshScale, entity.scale.components[1] * meshScale, entity.scale.components[2] * meshScale );
    		// render entity model
    		for( int i = 0; i < meshList.length; i++ )
      		graphics.render( meshList[i], modelTransform );
    	}
  		
  		// The entity's own compositing mode goes back first. The borrowed mode's depth flag is
  		// then restored, since that object also belongs to another model's appearance.
  		if( savedCompMode != null ) // restore compositing mode
    		meshList[0].getAppearance(0).setCompositingMode( savedCompMode );
  		if( newCompMode != null ) // restore depth test setting
    		newCompMode.setDepthTestEnable( savedDepthTest );
  		if( meshTransform != null && freeMatrix ) // restore node to its intended state
  		{
    		// Orientation of 0° about Y, zero translation and unit scale reset the texture
    		// transform to identity.
    		meshTransform.setOrientation( 0.0f, 0.0f, 1.0f, 0.0f );
    		meshTransform.setTranslation( 0.0f, 0.0f, 0.0f );
    		meshTransform.setScale( 1.0f, 1.0f, 1.0f );
  		}
  		if( texMat != null && freeTexMat ) // restore node to its intended state
  		{
  			texMat.setOrientation( 0.0f, 0.0f, 1.0f, 0.0f );
  			texMat.setTranslation( 0.0f, 0.0f, 0.0f );
  			texMat.setScale( 1.0f, 1.0f, 1.0f );
  		}
    }
		
 		// render controller, facing the view point
 		if( entity.controller != null )
 		{
    		// compute difference between view point and entity
    		scratchVecA.copy( lastPosition );
    		// Vector from the entity to the eye position stored by setCameraFromEntity.
    		scratchVecA.subtract( entity.transform.position );
    		// compute horizontal distance
    		scratchVecB.copy( scratchVecA );
    		// Dropping the Y component leaves the horizontal distance, which the code stores in
    		// horzAng.
    		scratchVecB.components[1] = 0.0f;
    		float horzAng = scratchVecB.length();
    		// compute angles
    		float azim = Atan2Table.atan2( scratchVecA.components[2], scratchVecA.components[0] );
    		float elev = Atan2Table.atan2( horzAng, scratchVecA.components[1] );
    		// setup transform
    		modelTransform.setIdentity();
    		modelTransform.postTranslate( entity.transform.position.components[0],
    			entity.transform.position.components[1],
    			entity.transform.position.components[2] );
    		modelTransform.postRotate( toDegree * elev, (float)Math.cos(-azim + Math.PI), 0.0f ,(float)Math.sin(-azim + Math.PI) );
    		modelTransform.postRotate( toDegree * azim + 180.0f, 0.0f, 1.0f, 0.0f );
    		modelTransform.postRotate( toDegree * entity.position.components[2], 0.0f, 0.0f, 1.0f );
    		// A uniform scale taken from the controller's MeshRange; collisionMask selects which
    		// of its meshes is drawn.
    		modelTransform.postScale( entity.controller.scale, entity.controller.scale, entity.controller.scale );
    		// draw mesh
    		graphics.render( entity.controller.meshes[entity.collisionMask], modelTransform );
 		}

 		// attached nodes

  	if( entity.attachment != null ) {
    	// build transform matrix
    	modelTransform.setIdentity();
    	// Attached nodes are only translated, with no rotation or scale. With startIndex 5 and
    	// count 3, nodes 5, 6 and 7 of the world node table are drawn.
    	modelTransform.postTranslate( 
    			entity.transform.position.components[0],
    			entity.transform.position.components[1],
    			entity.transform.position.components[2] );
    	// iterate over each node in cluster
    	for ( int i = entity.attachment.pivotX; i < entity.attachment.pivotX + entity.attachment.pivotY; i++ )
      	graphics.render( FallenMidlet.world.levelScene.meshes[i], modelTransform );
  	}
	}

	// renders an entity model with a texture override and fading effect
	public void renderFading( Actor entity, Graphics3D graphics ) {
		// meshNum picks both the MeshTable definition and the sector. An animIndex of -1 draws
		// every entry; any other value draws only that entry, and the loop then breaks.
		int meshNum = entity.meshIndex;		
		int meshIndex = entity.animIndex;
		// A depth of zero or less draws nothing, because every distance then fails the range test
		// below.
		float depth = entity.position.components[1]; // fade range
		Appearance savedAppearance[] = new Appearance[1];
		Mesh[] meshList = entity.controller.meshes;

		// Every faded mesh is given this appearance, and its texture 0 transform is rewritten for
		// each mesh without being restored.
		savedAppearance[0] = meshList[0].getAppearance(0);
		Transformable texMat = savedAppearance[0].getTexture(0);

		for(int i = 0; i < MeshTable.meshDefs[meshNum].entries.length; i++) {
			short slot;
			int vertIndex;
			// use every entry, or only the selected one
			if(meshIndex == -1) {
				vertIndex = i;
    		slot = MeshTable.meshDefs[meshNum].entries[i];
			} else {
				vertIndex = meshIndex;
    		slot = MeshTable.meshDefs[meshNum].entries[vertIndex];
			}
			// E takes the position of the slot's first bone and F is passed through slotTransform;
			// the dot product below measures the entity's offset from E along F.
			MapCell sectorSlot = FallenMidlet.world.levelState.world.layers[0].meshes[meshNum].cells[slot];
			FallenMidlet.world.levelState.world.layers[0].frames[sectorSlot.indices[0]].toFloats(scratchVecE);
			sectorSlot.animation.toFloats(scratchVecF);
			// distance of the entity along the slot vector
			scratchVecD.copy(entity.transform.position);
			scratchVecD.subtract(scratchVecE);
			float distance = scratchVecD.dot(scratchVecF);
			// compute projected position
			scratchVecF.scale( distance );
			scratchVecD.copy(entity.transform.position);
			scratchVecD.subtract(scratchVecF);
			// only draw within the fade range
			if(distance < 0.0f || distance >= depth)
				continue;
			// got mesh
			Mesh mesh = MeshTable.meshes[meshNum][vertIndex];
			mesh.setAppearance(0,savedAppearance[0]);
			float scale = 1.0f / (depth - distance);
			// configure texture matrix
			texMat.setOrientation(0.0f,0.0f,0.0f,0.0f);
			texMat.setScale(scale,scale,scale);
			// update texture matrix using projected position
			float correct = distance * 0.5f - depth * 0.5f;
			// The entry's axis index selects, via axisPairs, the two world axes used as u and v,
			// so the texture lies in the plane across that axis.
			texMat.setTranslation( ( scratchVecE.components[axisPairs[MeshTable.meshDefs[meshNum].indices[vertIndex]][0]] - scratchVecD.components[axisPairs[MeshTable.meshDefs[meshNum].indices[vertIndex]][0]] - correct ) * scale, ( scratchVecE.components[axisPairs[MeshTable.meshDefs[meshNum].indices[vertIndex]][1]] - scratchVecD.components[axisPairs[MeshTable.meshDefs[meshNum].indices[vertIndex]][1]] - correct ) * scale, 0.0f );
			// set vertex color to alpha out geometry
			mesh.getVertexBuffer().setDefaultColor(0x00FFFFFF | ( (int)(( depth - distance ) * 255.0f / depth) << 24 ) );
			// Identity, so the mesh's vertex positions are used as world coordinates.
			modelTransform.setIdentity();
			// render model
			graphics.render(mesh,modelTransform);
			if(meshIndex != -1)
				break;
		}
	}

	// this method renders all visible entities in the sectors linked to the specified sector
	private void renderSectorEntities( Actor player, int sectorIndex, Graphics3D graphics, 
			int renderBits, int viewBits ) {
		// Walks every child sector linked from sectorIndex, and within each one the actor list
		// linked through children[0].
		for ( int child = 0; child < FallenMidlet.world.levelState.world.layers[0].meshes[sectorIndex].width; child++ ) {
			short sectorID = FallenMidlet.world.levelState.world.layers[0].meshes[sectorIndex].rowOffsets[child];
			for ( Actor entity = FallenMidlet.world.levelState.world.layers[0].meshes[sectorID].head; entity != null;  ) {
				// skip entities with a render node or filtered out by the flag masks
				if ( entity.renderNode != null || ( ( (entity.flags & renderBits) == 0 
						&& renderBits != 0) || (entity.flags & viewBits) != 0 ) ) {
					if ( entity.renderNode != null )
					entity.renderNode.setVisible(true);
					// The pointer must advance before continue, or the loop would never end.
					entity = entity.children[0];
					continue;
				}
				// The viewing player is never drawn. Flag 8192 sends an actor to renderFading
				// instead of renderEntity.
				if ( entity != player ) {
					if ( ( entity.flags & 8192 ) == 0 )
						renderEntity(entity,graphics);
					else
						renderFading(entity,graphics);
				}
				entity = entity.children[0];
			}
		}
	}

	// this method renders all visible actors, the sky node
	// and the creature's behavior entity
	public void renderLayers( Actor player, int sectorIndex, Graphics3D graphics ) {
		// Only creatures have their sector contents drawn; any other player draws nothing here.
		if( !( player instanceof Creature) )
			return;
		Creature monster = (Creature)player;
		// 33562624 is 33554432 + 8192, so this pass draws every actor that has neither flag and
		// leaves those for the later passes; the order is plain actors, sky, faded actors, then
		// actors flagged 33554432.
		renderSectorEntities( player, sectorIndex, graphics, 0, 33562624 );
		graphics.render( FallenMidlet.world.modelGroup.group, null );
		renderSectorEntities( player, sectorIndex, graphics, 8192, 0 );
		// Actors with both flags were drawn faded in the previous pass, so 8192 is excluded here
		// and each actor is drawn at most once.
		renderSectorEntities( player, sectorIndex, graphics, 33554432, 8192 );
		// The creature's behavior entity is drawn last, over everything else.
		if( monster.behavior.model != null )
			renderEntity( monster.behavior, graphics );
	}

	// this method renders the scene graph of the specified level sector
	public void renderSectorNodes( int sectorIndex, Graphics3D graphics ) {
		// A sector index outside the array leaves the group empty, but it is still cached, so the
		// group is not rebuilt until the index changes.
		if ( sectorIndex != cachedSceneIndex ) {
			// clear scene root group
			while ( worldGroup.getChildCount() != 0 )
				worldGroup.removeChild( worldGroup.getChild(0) );
			// add all meshes from a valid sector to group
			if ( sectorIndex >= 0 && sectorIndex < FallenMidlet.world.levelState.world.layers[0].meshes.length )
				for ( int i = 0; i < canvas.levelState.world.layers[0].meshes[sectorIndex].height; i++ )
					worldGroup.addChild(canvas.levelScene.meshes[canvas.levelState.world.layers[0].meshes[sectorIndex].colOffsets[i]]);
			cachedSceneIndex = sectorIndex;
		}
		// A null transform draws the group without any extra model transform.
		graphics.render( worldGroup, null );
	}

	// renders scene nodes and hud layers using the current camera transform
	public void renderScene( NodeInfo scene, Graphics3D graphics ) {
		// place hud elements according to viewpoint
		hudPanel.placeTransform( cameraTransform, viewWidth, viewHeight, nearClip );
		// placeTransform above receives the transform from the last setCameraFromEntity and the
		// near-plane size from updateViewport, so both must have run this frame.
		hudPanel.render( scene, graphics );
	}	

}
