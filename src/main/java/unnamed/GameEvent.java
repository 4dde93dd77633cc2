/*
 * Data record for one queued event, filled in by EventQueue.push.
 */
package unnamed;

public class GameEvent {
	public int slotIndex;
	public Vector3 position = new Vector3();
	public Vector3 velocity = new Vector3();
	public int unitCount;
	public int priority;
	public int flags;
}
