/*
 * Sets up a static pickup actor with model 16 that, when shared, sits on layer 2 with one shared
 * MissileHandler collision listener.
 */
package unnamed;

public class MissilePickup extends RotatingActor
{
	private static MissileHandler SHARED_TEMPLATE = new MissileHandler();

	public void init( boolean shared )
	{
		this.model = ModelLoader.getModel( 16 );
		this.controller = null;

		this.flags = 2048;
		if ( shared )
		{
			layerMask = 2;
			this.collisionListener = SHARED_TEMPLATE;
		}
		else
		{
			layerMask = 0;
			this.collisionListener = null;
		}

		for ( int i = 0; i < 2; i++ )
		{
			this.transform.pair[ i ] = -1;
		}
		// Grid id and navigation node both need world set before init runs.
		this.transform.pair[ 0 ] = world.world.findFreeForShape( this.transform.position, -1, false, 0 );
		this.transform.tag = world.zones.findZoneIndex( this.transform.position );

		updateTransform();

		register();

		setAnim( 0 );
		this.lifeTime = 8;
		this.countdown = -1;
	}
}
