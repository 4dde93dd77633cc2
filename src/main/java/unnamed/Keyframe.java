/*
 * Plain record of a time, x, y, z, weight and kind, filled by LevelLoader.readNode.
 */
package unnamed;

public class Keyframe {
    public float time;
    public float y;
    public float x;
    public float z;
    public float weight;
    public int kind;
}
