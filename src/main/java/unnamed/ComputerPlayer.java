/*
 * Drives one creature's combat behaviour each tick: acceptEvent steers it, refreshes its
 * navigation node, then runs one of three mode handlers chosen by mode. Each handler scores the
 * four team lists and sorts them with sortChoices. It then picks a direct target through
 * findTarget or the creature's attacker, adjusts aggression, and tries to turn and fire.
 * Otherwise it falls back to the closest reachable actor in the sorted lists, and updateAim steers
 * toward that actor across the navigation mesh. Aim, retarget timer, aggression and scratch
 * vectors live on the instance, so their values carry over from one call to the next.
 */
package unnamed;

import java.util.Random;

public class ComputerPlayer implements MessageSink
{
	/**
	 * Base half-width of the random aim spread, indexed by mode, so mode must be 0, 1 or 2
	 * whenever tryFire runs; MAX_SPREAD adds up to pi/2 more in proportion to aggression.
	 */
	private static float[] SPREAD_TABLE = { 0.1f, 0.3f, 0.6f };
	private static float MAX_SPREAD = (float)Math.PI/2.0f;


	private String name;
	private GameThread owner;

	/**
	 * Priorities for the hostile, friendly, neutral and other team lists, kept within 0 to 100 by
	 * clampScores; scoreE is the threshold a direct target must beat against the top priority in
	 * modes one and two.
	 */
	public int scoreA;
	public int scoreB;
	public int scoreC;
	public int scoreD;
	public int scoreE;

	public int mode;
	/**
	 * Kept between 0 and 1 by updateAggression; handlers only try to fire below a per-mode
	 * threshold, and higher values widen the spread in tryFire.
	 */
	public float aggression;
	/**
	 * Counts down in updateAim while the target has a node; at zero it is reset to 10, and aiming
	 * at a portal sets it back to 0.
	 */
	public int retargetTimer;
	public Vector3 aimVector;

	/**
	 * Target of the last updateAim call, compared on the next call to notice a change.
	 */
	public Actor currentTarget;

	/**
	 * Team lists and their priorities after sortChoices, highest priority first; handlers scan
	 * them in this order for a fallback target.
	 */
	public Actor[][] targetLists;
	public int[] targetPriorities;

	private Random random;
	/**
	 * Scratch vectors reused on every call; distanceBetween, updateAim and the other helpers
	 * overwrite them, so their contents hold only until the next such call.
	 */
	private Vector3 tmpVec0 = new Vector3();
	public Vector3 tmpVec1 = new Vector3();
	private Vector3 tmpVec2 = new Vector3();
	private static Vector3 TMP_OUT = new Vector3();
	/**
	 * Reused actor whose position pickWanderTarget moves to a chosen neighbour node centre; a
	 * modelIndex of -1 means no node is chosen.
	 */
	private Pawn dummyTarget = new Pawn();
	private Vector3 tmpVec3 = new Vector3();
	private Vector3 predicted = new Vector3();
	private Vector3 tmpVec4 = new Vector3();


	/**
	 * scoreE starts at 50 and resetScores leaves it alone, zeroing only the four list priorities;
	 * the four-slot arrays are filled by sortChoices on each tick.
	 */
	public ComputerPlayer(String name, int mode, GameThread owner)
	{
		this.retargetTimer = 0;
		this.aimVector = new Vector3();
		this.owner = owner;
		this.name = name;
		this.random = new Random();
		this.mode = mode;
		this.scoreE = 50;

		this.targetLists = new Actor[4][];
		this.targetPriorities = new int[4];

		resetScores();
	}

	/**
	 * Runs one tick for the creature and always reports the event as handled. A creature with no
	 * health still gets steered and ticked but skips targeting.
	 */
	public boolean acceptEvent( Creature creature, int delta )
	{
		int i = 0;
		creature.label = name;

		if ( creature.health <= 0 )
		{
			//dead, no input
			creature.world.spawner.clearFlags( creature );
			creature.onTick( delta );
			return true;
		}

		creature.world.spawner.clearFlags( creature );
		// Refresh the navigation node after steering, so the handlers below read the node for the
		// current position.
		creature.transform.tag = owner.session.zones.findZoneIndex( creature.transform.position );

		switch ( mode )
		{
		case 0:
			handleModeZero( creature );
			break;

		case 1:
			handleModeOne( creature );
			break;

		// Any mode other than 0 or 1 uses the third handler.
		default:
			handleModeTwo( creature );
			break;
		}

		creature.onTick( delta );

		return true;
	}

	public boolean onMessage( byte[] data )
	{
		return true;
	}

	public void close()
	{
	}

	/**
	 * Writes into the public tmpVec1, so callers must not rely on its previous contents.
	 */
	private float distanceBetween( Actor a, Actor b )
	{
		tmpVec1.copy( a.transform.position );
		tmpVec1.subtract( b.transform.position );

		return tmpVec1.length();
	}

	/**
	 * Returns the actor with flag bit 0x800 whose node-to-node cost to the creature's node is
	 * lowest and below 128; ties keep the earlier entry. Example: costs 200, 90 and 90 select the
	 * second actor. A null list, a creature off the mesh, or no candidate yields null.
	 */
	private Actor findClosestTarget( Actor creature, Actor[] targetList )
	{
		int i = 0;
		int z = -1;
		int d = 128;
		int modelIndex;
		int k;

		if ( targetList == null )
		{
			return null;
		}

		if ( creature.transform.tag == -1 )
		{
			return null;
		}

		modelIndex = creature.transform.tag;

		if ( modelIndex == -1 )
		{
			return null;
		}

		for ( i = 0; i < targetList.length; i++ )
		{
			if ( ( targetList[ i ].flags & 0x800 ) != 0 )
			{
				k = targetList[ i ].transform.tag;

				if ( k >= 0 )
				{
					// Cost is read from the target node's row at the creature node's column and
					// truncated to int.
					k = (int)creature.world.zones.zoneEntries[ k ].flags[ modelIndex ];

					if ( k < d )
					{
						d = k;
						z = i;
					}
				}
			}
		}

		if ( z == -1 )
		{
			return null;
		}
		else
		{
			return targetList[ z ];
		}
	}

	private void resetScores()
	{
		scoreA = 0;
		scoreB = 0;
		scoreC = 0;
		scoreD = 0;
	}

	private void clampScores()
	{
		if ( scoreA < 0 ) { scoreA = 0; }
		if ( scoreA > 100 ) { scoreA = 100; }
		if ( scoreB < 0 ) { scoreB = 0; }
		if ( scoreB > 100 ) { scoreB = 100; }
		if ( scoreC < 0 ) { scoreC = 0; }
		if ( scoreC > 100 ) { scoreC = 100; }
		if ( scoreD < 0 ) { scoreD = 0; }
		if ( scoreD > 100 ) { scoreD = 100; }
		if ( scoreE < 0 ) { scoreE = 0; }
		if ( scoreE > 100 ) { scoreE = 100; }
	}

	/**
	 * Assigns the team lists in fixed order with priorities a to d, then orders them highest first
	 * by stepping back after each swap. Equal priorities never swap, so ties keep the hostiles,
	 * friendlies, neutrals, others order. Example: (0, 0, 100, 1) ends as neutrals 100, others 1,
	 * hostiles 0, friendlies 0.
	 */
	private void sortChoices( int a, int b, int c, int d )
	{
		int i = 0;
		Actor[] s;
		int t;

		targetLists[ 0 ] = owner.session.rules.healthPickups;
		targetPriorities[ 0 ] = a;

		targetLists[ 1 ] = owner.session.rules.shieldPickups;
		targetPriorities[ 1 ] = b;

		targetLists[ 2 ] = owner.session.rules.missilePickups;
		targetPriorities[ 2 ] = c;

		targetLists[ 3 ] = owner.session.rules.ammoPickups;
		targetPriorities[ 3 ] = d;

		//sort by priority, highest first
		while ( i < 3 )
		{
			if ( targetPriorities[ i ] < targetPriorities[ i + 1 ] )
			{
				s = targetLists[ i ];
				t = targetPriorities[ i ];
				targetLists[ i ] = targetLists[ i + 1 ];
				targetPriorities[ i ] = targetPriorities[ i + 1 ];
				targetLists[ i + 1 ] = s;
				targetPriorities[ i + 1 ] = t;

				if ( i > 0 )
				{
					i--;
				}
			}
			else
			{
				i++;
			}
		}
	}

	/**
	 * Compares the wanted heading with the current heading in frameTime[1], wrapped into -pi..pi.
	 * Within pi/20 it snaps the heading and returns true; otherwise it only sets a turn flag,
	 * 0x100 for a negative difference and 0x80 for a positive one, and returns false. Example:
	 * heading -3.0 and offset 3.0 give 6.0, wrapped to about -0.28, so 0x100 is set.
	 */
	private boolean turnTowards( Actor actor, float offset )
	{
		float h = actor.position.components[ 1 ];
		float f = offset - h;

		while ( f > 3.1415927f )
		{
			f -= 6.2831855f;
		}
		while ( f < -3.1415927f )
		{
			f += 6.2831855f;
		}

		//close enough: snap to the heading
		if ( Math.abs( f ) < 0.1570796350201586 )
		{
			actor.position.components[ 1 ] = offset;
			return true;
		}

		if ( f < 0.0f )
		{
			actor.flags |= 0x100;
		}
		else
		{
			actor.flags |= 0x80;
		}

		return false;
	}

	/**
	 * Moves aimVector toward the target along the navigation mesh and sets movement flags on the
	 * actor. When both share a node it aims straight at the target, unless ready is true, in which
	 * case it returns with aimVector zeroed and no flags set. Otherwise nextHop gives an index
	 * that names a portal when it is at or past the corner count, or an edge when it is below it.
	 */
	private void updateAim( Actor actor, Actor target, boolean allowTurn, boolean ready )
	{
		int a = 0;
		int b = 0;
		boolean refresh = false;
		float t;
		float heading;
		float f;

		// currentTarget changes even when the new target is null, so a later non-null target
		// counts as a change.
		if ( target != currentTarget )
		{
			currentTarget = target;
			refresh = true;
		}

		if ( target == null )
		{
			return;
		}

		a = owner.session.zones.findZoneIndex( currentTarget.transform.position );
		b = owner.session.zones.findZoneIndex( actor.transform.position );

		// An actor off the mesh sets nothing, and a target off the mesh (a == -1) also skips all
		// aiming below.
		if ( b == -1 )
		{
			return;
		}

		if ( a != -1 )
		{
			if ( retargetTimer <= 0 )
			{
				refresh = true;
				retargetTimer = 10;
			}

			retargetTimer--;

			refresh = true;

			tmpVec2.copy( aimVector );
			tmpVec2.subtract( actor.transform.position );

			if ( tmpVec2.length() < ( ( (Creature)actor ).drag * 0.1f ) )
			{
				refresh = true;
			}

			if ( refresh )
			{
				aimVector.set( 0,  0,  0 );

				if ( a == b )
				{
					if ( ready )
					{
						return;
					}

					aimVector.copy( currentTarget.transform.position );
				}
				else
				{
					a = owner.session.zones.zoneEntries[ b ].data[ a ];

					if ( a == -1 )
					{
						return;
					}

					// Indices past the corners map to portals: with 4 corners, index 6 selects
					// portals[2]. Aiming at a portal zeroes retargetTimer.
					if ( a >= owner.session.zones.zoneEntries[ b ].vertices.length )
					{
						aimVector.copy( owner.session.zones.zoneEntries[ b ].offsets[ a - owner.session.zones.zoneEntries[ b ].vertices.length ] );
						retargetTimer = 0;
					}
					else
					{
						// Aim at the point on edge a that suits the actor's position. When the
						// actor lies past the far corner corners[a+1] along edges[a], the check
						// below fails and the aim goes to that corner. Otherwise t measures the
						// actor along edges[a] from corners[a]: negative t clamps to corners[a],
						// and other values give corners[a] + edges[a] * t.
						aimVector.copy( actor.transform.position );
						aimVector.subtract( owner.session.zones.zoneEntries[ b ].vertices[ ( a + 1 ) % owner.session.zones.zoneEntries[ b ].vertices.length ] );

						if ( aimVector.dot( owner.session.zones.zoneEntries[ b ].tangents[ a ] ) <= 0.0f )
						{
							aimVector.copy( actor.transform.position );
							aimVector.subtract( owner.session.zones.zoneEntries[ b ].vertices[ a ] );
							t = aimVector.dot( owner.session.zones.zoneEntries[ b ].tangents[ a ] );

							if ( t >= 0.0f )
							{
								aimVector.copy( owner.session.zones.zoneEntries[ b ].tangents[ a ] );
								aimVector.scale( t );
								aimVector.add( owner.session.zones.zoneEntries[ b ].vertices[ a ] );
							}
							else
							{
								aimVector.copy( owner.session.zones.zoneEntries[ b ].vertices[ a ] );
							}
						}
						else
						{
							aimVector.copy( owner.session.zones.zoneEntries[ b ].vertices[ ( a + 1 ) % owner.session.zones.zoneEntries[ b ].vertices.length ] );
						}
					}
				}
			}

			// f is the wrapped difference between the heading to aimVector and the current
			// heading. Within pi/4 it sets 0x20, from 3pi/4 outward 0x40, and the side sectors
			// between set 0x400000 when negative or 0x200000 when positive; f = 1.0 sets only
			// 0x200000.
			heading = actor.world.spawner.headingBetween( actor.transform.position, aimVector );

			f = ( heading - actor.position.components[ 1 ] );
			while ( f > 3.1415927f )
			{
				f -= 6.2831855f;
			}
			while ( f < -3.1415927f )
			{
				f += 6.2831855f;
			}

			if ( Math.abs( f ) <= 0.7853981633974483 )
			{
				actor.flags |= 0x20;
			}
			else if ( Math.abs( f ) >= 2.356194490192345 )
			{
				actor.flags |= 0x40;
			}

			if ( f < -0.7853981633974483 && f > -2.356194490192345 )
			{
				actor.flags |= 0x400000;
			}
			else if ( f > 0.7853981633974483 && f < 2.356194490192345 )
			{
				actor.flags |= 0x200000;
			}

			if ( allowTurn )
			{
				turnTowards( actor, heading );
			}
		}
	}

	/**
	 * Tests one of two attacks against target: side true needs ammo1 nonzero, false needs
	 * ammo2 nonzero. Each creature type applies its own distance limits and picks a firing
	 * point in the shared static TMP_OUT. The result is line of sight from that point to the
	 * target, and any other creature type fails.
	 */
	private boolean checkRange( Creature creature, boolean side, Actor target )
	{
		float d;

		if ( side )
		{
			if ( creature.ammo1 == 0 )
			{
				return false;
			}
		}
		else
		{
			if ( creature.ammo2 == 0 )
			{
				return false;
			}
		}

		d = distanceBetween( creature, target );

		if ( creature instanceof Spy )
		{
			if ( side )
			{
				creature.world.spawner.placeRelative( creature.transform.position, Spy.spawnOffset, creature.position.components[ 1 ], TMP_OUT );
			}
			else
			{
				if ( d > 64.0f )
				{
					return false;
				}

				TMP_OUT.copy( creature.transform.position );
			}
		}
		else if ( creature instanceof HwGuy )
		{
			if ( side )
			{
				if ( d < 192.0f )
				{
					return false;
				}

				creature.world.spawner.placeRelative( creature.transform.position, HwGuy.leftOffset, creature.position.components[ 1 ], TMP_OUT );
			}
			else
			{
				creature.world.spawner.placeRelative( creature.transform.position, HwGuy.rightOffset, creature.position.components[ 1 ], TMP_OUT );
			}
		}
		else if ( creature instanceof Grunt )
		{
			if ( d > 512.0f )
			{
				return false;
			}

			if ( side )
			{
				if ( d < 192.0f )
				{
					return false;
				}

				// The side attack is refused when the target is more than 1 unit above the
				// creature on component 1.
				if ( ( ( creature.transform.position.components[ 1 ] + 1.0f ) < target.transform.position.components[ 1 ] ) )
				{
					return false;
				}

				creature.world.spawner.placeRelative( creature.transform.position, Grunt.offsetLeft, creature.position.components[ 1 ], TMP_OUT );
			}
			else
			{
				creature.world.spawner.placeRelative( creature.transform.position, Grunt.offsetRight, creature.position.components[ 1 ], TMP_OUT );
			}
		}
		else
		{
			return false;
		}

		return owner.session.rules.probe( TMP_OUT, target.transform.position, creature.transform.pair[ 0 ] );
	}

	/**
	 * Wanders between random neighbours of the creature's node: a new neighbour is drawn when the
	 * last one is reached or none is set, and the reused actor is moved to that node's centre.
	 * Returns null when the creature is off the mesh or the drawn neighbour id is -1.
	 */
	private Actor pickWanderTarget( Creature creature )
	{
		int i = 0;

		if ( creature.transform.tag == -1 )
		{
			return null;
		}

		//pick a random neighbouring node when reached or unset
		if ( dummyTarget.transform.tag == creature.transform.tag
		     || dummyTarget.transform.tag == -1 )
		{
			i = random.nextInt( owner.session.zones.zoneEntries[ creature.transform.tag ].vertices.length );
			dummyTarget.transform.tag = owner.session.zones.zoneEntries[ creature.transform.tag ].indices[ i ];
		}

		if ( dummyTarget.transform.tag == -1 )
		{
			return null;
		}

		dummyTarget.transform.position.copy( owner.session.zones.zoneEntries[ dummyTarget.transform.tag ].max );
		tmpVec3.copy( dummyTarget.transform.position );
		tmpVec3.subtract( creature.transform.position );

		return dummyTarget;
	}

	private void clearTarget()
	{
		dummyTarget.transform.tag = -1;
	}

	/**
	 * Keeps aggression between 0 and 1. A null target forces 1, which keeps every handler's fire
	 * threshold false, so tryFire never gets null. An attacker while the creature has 0x200, a
	 * target with 0x4000000, or a visible non-Spy target forces 0. At 1, aggression only
	 * changes once the projected point dotted with the unit direction to the target reaches 0.5.
	 */
	private void updateAggression( Creature creature, Actor target )
	{
		float d;

		if ( target == null )
		{
			aggression = 1.0f;
			return;
		}

		if ( target == creature.attacker
		     && ( creature.flags & 0x200 ) != 0 )
		{
			aggression = 0.0f;
			return;
		}

		if ( ( target.flags & 0x4000000 ) != 0 )
		{
			aggression = 0.0f;
			return;
		}

		if ( aggression == 1.0f )
		{
			owner.session.spawner.offsetPoint( creature.transform.position, 1.0f, creature.position.components[ 1 ], predicted );

			tmpVec4.copy( target.transform.position );
			tmpVec4.subtract( creature.transform.position );
			tmpVec4.normalize( 1.0f );

			if ( predicted.dot( tmpVec4 ) < 0.5f )
			{
				return;
			}
		}

		d = distanceBetween( creature, target );

		if ( owner.session.rules.probe( creature.transform.position, target.transform.position, creature.transform.pair[ 0 ] ) )
		{
			if ( target instanceof Spy )
			{
				if ( target.getAnimId() == 3
				     || target.getAnimId() == 4
				     || target.getAnimId() == 9 )
				{
					aggression = 0.0f;
				}
				else if ( mode != 0 )
				{
					// Beyond 512 units aggression rises and inside it falls, each scaled by
					// distance and a random factor: at d = 768 in mode 1 the rise is 0.5 * 0.01 *
					// (0 or 1), and at d = 256 the fall is 0.5 * 0.01 * (0 to 3).
					if ( d > 512.0f )
					{
						aggression += ( d - 512.0f ) / 512.0f * 0.01f * random.nextInt( mode + 1 );
					}
					else
					{
						aggression -= ( 512.0f - d ) / 512.0f * 0.01f * random.nextInt( 4 );
					}
				}
				else
				{
					aggression += 0.01f;
				}

				if ( aggression > 1.0f )
				{
					aggression = 1.0f;
				}
				if ( aggression < 0.0f )
				{
					aggression = 0.0f;
				}
			}
			else
			{
				aggression = 0.0f;
			}
		}
		else
		{
			// Without line of sight aggression climbs 0.01 per tick up to 1.
			aggression += 0.01f;
			if ( aggression > 1.0f )
			{
				aggression = 1.0f;
			}
		}
	}

	/**
	 * Turns toward the target with a random error of up to plus or minus (SPREAD_TABLE[mode] +
	 * aggression * pi/2); mode 0 at aggression 0.2 gives about 0.41 radians. Only once facing
	 * within tolerance does it try the side attack (flag 0x1), then the other one (0x4000).
	 */
	private boolean tryFire( Creature creature, Actor sourceTarget )
	{
		float d;
		float f;

		d = creature.world.spawner.headingBetween( creature.transform.position, sourceTarget.transform.position );
		f = ( ( random.nextFloat() - 0.5f ) * 2.0f ) * ( SPREAD_TABLE[ mode ] + aggression * MAX_SPREAD );
		if ( turnTowards( creature, d + f ) )
		{
			if ( checkRange( creature, true, sourceTarget ) )
			{
				creature.flags |= 0x1;
			}
			else if ( checkRange( creature, false, sourceTarget ) )
			{
				creature.flags |= 0x4000;
			}
			else
			{
				//out of range for both attacks
				return false;
			}

			return true;
		}

		//not facing right direction
		return false;
	}

	/**
	 * Mode zero gives the hostile and friendly lists no priority, and favours neutrals when
	 * ammo1 is zero and others when ammo2 is zero. Below aggression 0.3 the direct target
	 * is fired at and aimed at without turning; otherwise the first list with a reachable actor
	 * supplies the aim.
	 */
	private void handleModeZero( Creature creature )
	{
		int i = 0;
		Actor target = null;
		boolean turn = true;
		boolean fire = false;
		Actor closestTarget = null;

		scoreA = 0;
		scoreB = 0;

		if ( creature.ammo1 == 0 )
		{
			scoreC = 100;
		}
		else
		{
			scoreC = 1;
		}

		if ( creature.ammo2 == 0 )
		{
			scoreD = 100;
		}
		else
		{
			scoreD = 1;
		}

		clampScores();
		sortChoices( scoreA, scoreB, scoreC, scoreD );

		if ( creature.ammo1 == 0 && creature.ammo2 == 0 )
		{
			target = null;
		}
		else
		{
			target = owner.gameLoop.findTarget( creature );
		}

		if ( creature.attacker != null && creature.attacker != creature )
		{
			target = creature.attacker;
		}

		updateAggression( creature, target );

		if ( aggression < 0.3f )
		{
			if ( tryFire( creature, target ) )
			{
				fire = true;
			}

			turn = false;
			closestTarget = target;
		}

		//find closest
		if ( closestTarget == null )
		{
			for ( i = 0; i < 4; i++ )
			{
				closestTarget = findClosestTarget( creature, targetLists[ i ] );

				if ( closestTarget != null )
				{
					break;
				}
			}
		}

		if ( closestTarget != null )
		{
			updateAim( creature, closestTarget, turn, fire );
		}
	}

	/**
	 * Mode one randomises the four priorities when the creature has flag 0x4000000. It then forces
	 * neutrals to 98 when ammo1 is zero, others to 97 when ammo2 is zero and friendlies to
	 * 99 when energy is zero. Below aggression 0.5 the direct target is kept only if scoreE beats
	 * the top priority, and fire reaches updateAim only for non-Spy targets.
	 */
	private void handleModeOne( Creature creature )
	{
		int i = 0;
		Actor target = null;
		boolean turn = true;
		boolean fire = false;
		Actor closestTarget = null;

		if ( ( creature.flags & 0x4000000 ) != 0 )
		{
			scoreA = random.nextInt( 64 );
			scoreB = random.nextInt( 64 );
			scoreC = random.nextInt( 64 );
			scoreD = random.nextInt( 64 );
		}

		if ( creature.ammo1 == 0 )
		{
			scoreC = 98;
		}

		if ( creature.ammo2 == 0 )
		{
			scoreD = 97;
		}

		if ( creature.energy == 0 )
		{
			scoreB = 99;
		}

		if ( creature.health == 0 )
		{
			creature.health = 100;
		}

		clampScores();
		sortChoices( scoreA, scoreB, scoreC, scoreD );

		if ( creature.ammo1 == 0 && creature.ammo2 == 0 )
		{
			target = null;
		}
		else
		{
			target = owner.gameLoop.findTarget( creature );
		}

		if ( creature.attacker != null && creature.attacker != creature )
		{
			target = creature.attacker;
		}

		updateAggression( creature, target );

		if ( aggression < 0.5f )
		{
			if ( tryFire( creature, target ) )
			{
				fire = !( target instanceof Spy );
			}

			turn = false;
			if ( scoreE > targetPriorities[ 0 ] )
			{
				closestTarget = target;
			}
		}

		//find closest
		if ( closestTarget == null )
		{
			for ( i = 0; i < 4; i++ )
			{
				closestTarget = findClosestTarget( creature, targetLists[ i ] );

				if ( closestTarget != null )
				{
					break;
				}
			}
		}

		if ( closestTarget != null )
		{
			updateAim( creature, closestTarget, turn, fire );
		}
	}

	/**
	 * Mode two scores each list by how far a stat is below its maximum, in integer percent: health
	 * 30 of 120 gives 100 - 25 = 75. maxHealth, maxEnergy, maxAmmo1 and maxAmmo2 must be nonzero,
	 * since int division by zero throws. When no list yields a target, a random neighbour node
	 * from pickWanderTarget is used.
	 */
	private void handleModeTwo( Creature creature )
	{
		int i = 0;
		Actor target = null;
		Actor closestTarget = null;
		boolean turn = true;
		boolean canFire = false;
		boolean fire = false;

		scoreA = 100 - ( creature.health * 100 / creature.maxHealth );
		scoreB = 100 - ( creature.energy * 100 / creature.maxEnergy );
		scoreC = 100 - ( creature.ammo1 * 100 / creature.maxAmmo1 );
		scoreD = 100 - ( creature.ammo2 * 100 / creature.maxAmmo2 );

		clampScores();
		sortChoices( scoreA, scoreB, scoreC, scoreD );

		if ( creature.ammo1 == 0 && creature.ammo2 == 0 )
		{
			target = null;
		}
		else
		{
			target = owner.gameLoop.findTarget( creature );
		}

		if ( creature.attacker != null && creature.attacker != creature )
		{
			target = creature.attacker;
		}

		updateAggression( creature, target );

		if ( aggression < 1.0f )
		{
			if ( tryFire( creature, target ) )
			{
				canFire = true;
			}

			if ( target instanceof Spy )
			{
				closestTarget = target;
			}

			turn = false;
		}

		// If scoreE beats the top priority, a successful shot switches to a wandering node target;
		// otherwise the wander node is dropped and the direct target kept. A lower scoreE always
		// drops the wander node.
		if ( scoreE > targetPriorities[ 0 ] )
		{
			if ( canFire )
			{
				closestTarget = pickWanderTarget( creature );
			}
			else
			{
				clearTarget();
				closestTarget = target;
			}
		}
		else
		{
			clearTarget();
		}

		//find closest
		if ( closestTarget == null )
		{
			for ( i = 0; i < 4; i++ )
			{
				closestTarget = findClosestTarget( creature, targetLists[ i ] );

				if ( closestTarget != null )
				{
					break;
				}
			}
		}

		if ( closestTarget == null )
		{
			closestTarget = pickWanderTarget( creature );
		}

		if ( closestTarget != null )
		{
			updateAim( creature, closestTarget, turn, fire );
		}
	}
}
