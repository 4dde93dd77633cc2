/*
 * Per-creature snapshot record: Particle state plus kind, tick, health, energy, ammo, frags, label
 * and knockback angles.
 */
package unnamed;

public class EntityState extends Particle {
	public byte flags;
	public int ownerId;
	public int kind;
	public int slot;
	public int index;
	public int level;
	public int count;
	public int param;
	public int mode;
	public String label;
	public float angleX;
	public float angleY;
	public float angleZ;
}
