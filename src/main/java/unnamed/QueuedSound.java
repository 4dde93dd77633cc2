/*
 * Pairs a sound index with a world position; a new instance starts at index 0 with its own zero
 * vector.
 */
package unnamed;

public class QueuedSound {
    public int index;
    public Vector3 position;

    public QueuedSound() {
        index = 0;
        position = new Vector3(0f, 0f, 0f);
    }
}
