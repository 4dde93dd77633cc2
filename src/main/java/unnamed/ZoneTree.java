/*
 * Answers two point queries with two separate trees that share the same descent. At each inner
 * node the point's offset from the node, with the vertical component dropped, is dotted with the
 * node normal to choose the back or front child. At a leaf, an array of height thresholds is
 * scanned from the end for the last entry at or below the point's y. The scratch vectors make the
 * queries non-reentrant on one instance.
 */
package unnamed;

public class ZoneTree {

    public TreeNode zoneRoot;
    public TreeNode regionRoot;
    public MeshData[] zoneEntries;
    private Vector3 scratchDelta = new Vector3();
    private Vector3 scratchOrigin = new Vector3();
    private Vector3 scratchNormal = new Vector3();
    private Vector3 scratchPlane = new Vector3();
    private Vector3 scratchProjection = new Vector3();
    private Vector3 scratchOffset = new Vector3();
    private Vector3 scratchLocal = new Vector3();
    private Vector3 scratchEnd = new Vector3();
    private Vector3 scratchStart = new Vector3();
    private Vector3 scratchTangent = new Vector3();
    private Vector3 scratchBase = new Vector3();
    private Vector3 upAxis = new Vector3(0, 1, 0);

    /**
     * Returns the selected joint itself. With thresholds 0, 10 and 20 and y = 15, the scan stops
     * at index 1. A y below every threshold, or a null child reached before any leaf, gives null.
     */
    public Keyframe findZone(Vector3 origin) {
        TreeNode node = zoneRoot;

        while (node != null) {
            if (node.joints != null) {
                int i = node.joints.length - 1;
                while (i >= 0 && origin.components[1] < node.joints[i].x) {
                    i--;
                }
                if (i >= 0) {
                    return node.joints[i];
                }
                return null;
            }

            scratchDelta.copy(origin);
            scratchDelta.subtract(node.position);
            // Zeroing y makes the side test purely horizontal, so height only matters at the
            // leaves.
            scratchDelta.components[1] = 0;

            // A dot of exactly zero goes to the front child.
            if (scratchDelta.dot(node.normal) < 0) {
                node = node.back;
            } else {
                node = node.front;
            }
        }

        return null;
    }

    /**
     * Same walk over regionRoot, but it returns the matched key's index. Either miss, a height
     * below every key or a null child, gives -1.
     */
    public int findZoneIndex(Vector3 origin) {
        TreeNode node = regionRoot;

        while (node != null) {
            if (node.keys != null) {
                int i = node.keys.length - 1;
                while (i >= 0 && origin.components[1] < node.keys[i].weight) {
                    i--;
                }

                if (i >= 0) {
                    return node.keys[i].index;
                }

                return -1;
            }

            scratchDelta.copy(origin);
            scratchDelta.subtract(node.position);
            scratchDelta.components[1] = 0;

            if (scratchDelta.dot(node.normal) < 0) {
                node = node.back;
            } else {
                node = node.front;
            }
        }

        return -1;
    }
}
