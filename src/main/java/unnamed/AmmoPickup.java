/*
 * Sets up an ammo pickup from model 17: on the server it gets layerMask 2 and the shared AmmoHandler listener,
 * then it registers and uses lifeTime 8.
 */
package unnamed;

public class AmmoPickup extends RotatingActor
{
	// shared listener used when the lamp is lit
	private static AmmoHandler sharedData = new AmmoHandler();

	public void init( boolean isServer )
	{
		model = ModelLoader.getModel( 17 );
		controller = null;
		flags = 2048;
		if ( isServer )
		{
			layerMask = 2;
			collisionListener = sharedData;
		}
		else
		{
			layerMask = 0;
			collisionListener = null;
		}
		for ( int i = 0; i < 2; i++ )
			transform.pair[i] = -1;
		transform.pair[0] =
				world.world.findFreeForShape( transform.position, -1, false, 0 );
		transform.tag =
				world.zones.findZoneIndex( transform.position );
		updateTransform();
		register();
		setAnim( 0 );
		// lifeTime 8 makes renderEntity put model 10's texture on every mesh.
		lifeTime = 8;
		countdown = -1;
	}
}
