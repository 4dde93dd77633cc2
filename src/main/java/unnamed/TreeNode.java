package unnamed;

public class TreeNode {
    public Vector3 position = new Vector3();
    public Vector3 velocity = new Vector3();
    public TreeNode parent = null;
    public TreeNode child = null;
    public Keyframe[] joints = null;
    public ValuePair[] keys;

    public TreeNode() {
    }
}
