/*
 * Tree node linking back and front children, holding a position, a normal, joints and keys.
 */
package unnamed;

public class TreeNode {
    public Vector3 position = new Vector3();
    public Vector3 normal = new Vector3();
    public TreeNode back = null;
    public TreeNode front = null;
    public Keyframe[] joints = null;
    public ValuePair[] keys;

    public TreeNode() {
    }
}
