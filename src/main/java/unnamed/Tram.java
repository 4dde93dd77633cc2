/*
 * Makes an actor that waits a random 15000 to 24999 units of delta, registers, then moves outward
 * from its start point along its heading, and past 2048 units unregisters and waits again.
 */
package unnamed;

import java.util.Random;

public class Tram extends Actor
{
	private static Random RANDOM = new Random();

	public int timer;
	public float distanceTravelled;
	public Vector3 origin;

	public void init( boolean shared )
	{
		this.model = ModelLoader.getModel( 18 );
		this.flags = 0;
		this.layerMask = 0;
		for ( int i = 0; i < 2; i++ )
		{
			this.transform.pair[ i ] = -1;
		}
		this.transform.pair[ 0 ] = world.world.findFreeForShape( this.transform.position, -1, false, 0 );

		this.lifeTime = 3;
		updateTransform();
		setAnim( 0 );

		this.origin = new Vector3();
		this.origin.copy( this.transform.position );
		this.distanceTravelled = 0.0f;
		this.timer = 15000 + RANDOM.nextInt( 10000 );
	}

	public void onTick( int delta )
	{
	}

	public void onEvent( int delta )
	{
		if ( distanceTravelled > 2048.0f )
		{
			timer = 15000 + RANDOM.nextInt( 10000 );
			distanceTravelled = 0.0f;
			unregister();
			return;
		}

		//wait for the timer, then appear and start moving
		if ( timer >= 0 )
		{
			// Once timer goes negative it stays negative, so register runs only on the call that
			// crosses zero.
			timer -= delta;
			if ( timer >= 0 )
			{
				return;
			}

			register();
		}

		// Moves 0.512 units per unit of delta along heading frameTime[1], sin on component 0 and
		// cos on component 2; with delta 50 each call adds 25.6, so distance exceeds 2048 on the
		// 81st call and is reset on the next.
		distanceTravelled += (float)delta * 512.0f * 0.001f;
		transform.position.components[ 0 ] = origin.components[ 0 ]
		+ ((float)Math.sin( position.components[ 1 ] ) * distanceTravelled);
		transform.position.components[ 2 ] = origin.components[ 2 ]
		+ ((float)Math.cos( position.components[ 1 ] ) * distanceTravelled);
	}

	public void copyState( Particle p )
	{
	}
}
