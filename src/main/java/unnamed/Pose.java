/*
 * Holds a position, an int pair and a tag. copyFrom copies all three into this object's existing
 * fields, while equals compares position and pair but ignores tag.
 */
package unnamed;

public class Pose {
    public Vector3 position = new Vector3();

    public int[] pair = new int[2];
    public int tag = -1;

    public void copyFrom(Pose other) {
        position.copy(other.position);

        for (int i = 0; i < 2; i++) {
            this.pair[i] = other.pair[i];
        }

        tag = other.tag;
    }

    /**
     * Both pair arrays must have length 2; if either array was replaced with another length, the
     * poses are unequal.
     */
    public boolean equals(Object obj2) {
        if (!(obj2 instanceof Pose)) {
            return false;
        }

        Pose p2 = (Pose) obj2;

        if (!p2.position.isEqualTo(position)) {
            return false;
        }

        if ((this.pair.length == 2) && (p2.pair.length == 2)) {
            for (int i = 0; i < 2; i++) {
                if (pair[i] != p2.pair[i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
