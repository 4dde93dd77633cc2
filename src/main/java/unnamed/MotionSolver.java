/*
 * Spawns projectiles from a pool: solve queries the world grid with a static box and hands
 * each result to spawnBullet. It spawns one bullet per result, or one per mesh index that passes a
 * dot-product test. advanceMotion flags a projectile on its first call and releases it on the next.
 */
package unnamed;

public class MotionSolver
{
	private static BoundingBox cache = new BoundingBox();
	private static Object lock = new Object();

	public static Vector3 tmpPos = new Vector3();

	private MotionSolver()
	{
	}

	/**
	 * Runs under lock because the static cache box and tmpPos are shared by every caller. With
	 * dest null each grid result spawns one bullet with animIndex -1; otherwise only mesh indices
	 * whose tmpPos dot dest exceeds handicap spawn.
	 */
	public static void solve( Vector3 source, Vector3 dest, float handicap, int speed, int mask, int meshId, Actor owner )
	{
		int i;
		int j;
		int k;
		short a;

		synchronized ( lock )
		{
			cache.min.setFromFloats( source );
			cache.min.subtractLong( (long)( speed << 16 ) );
			cache.max.setFromFloats( source );
			cache.max.addScalar( ( speed << 16 ) );

			owner.world.world.collectConnected( cache, mask, 0 );

			for ( i = 0; i < owner.world.world.visitCount; i++ )
			{
				j = owner.world.world.visitStack[ i ];

				if ( dest != null )
				{
					for ( k = 0; k < MeshTable.meshDefs[ j ].indices.length; k++ )
					{
						a = MeshTable.meshDefs[ j ].entries[ k ];
						owner.world.world.layers[ 0 ].meshes[ j ].cells[ a ].animation.toFloats( tmpPos );

						//handicap dot
						if ( ( tmpPos.dot( dest ) ) > handicap )
						{
							spawnBullet( source, (float)speed, j, k, meshId, owner );
						}
					}
				}
				else
				{
					spawnBullet( source, (float)speed, j, -1, meshId, owner );
				}
			}
		}
	}

	/**
	 * Returns silently when the pool is empty; otherwise resets the projectile, stores meshIndex
	 * in ids[0], clears ids[1], keeps speed in frameTime[1] and registers it.
	 */
	public static void spawnBullet( Vector3 source, float speed, int meshIndex, int animIndex, int meshId, Actor owner )
	{
		int i;
		PassiveEntity ammo = owner.world.entityPool.acquire();

		if ( ammo == null )
		{
			return;
		}

		ammo.speedLevel = 4;
		ammo.flags = 9216;
		ammo.model = null;
		ammo.attachment = null;
		ammo.controller = ModelCache.loadModel( meshId );
		ammo.collisionMask = 0x0000;
		ammo.meshIndex = meshIndex;
		ammo.animIndex = animIndex;
		ammo.transform.pair[ 0 ] = meshIndex;
		for ( i = 1; i < 2; i++ )
		{
			ammo.transform.pair[ i ] = -1;
		}

		ammo.transform.position.copy( source );
		ammo.position.components[ 1 ] = speed;

		ammo.register();
	}

	/**
	 * The first call sets flag 0x20000 and returns 1; a second call on the same projectile
	 * unregisters it and returns 0.
	 */
	public static int advanceMotion( PassiveEntity ammo, int dt )
	{
		if ( ( ammo.flags & 0x20000 ) != 0 )
		{
			ammo.unregister();
			return 0;
		}

		ammo.flags |= 0x20000;
		return 1;
	}
}
