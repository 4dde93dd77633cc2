/*
 * Holds an axis-aligned box as two corner vectors and tests overlap with another box or whether a
 * point lies inside it. Every test compares the three components of each axis one by one and
 * returns false at the first axis that fails.
 */
package unnamed;

public class BoundingBox {

    public FixedVec3 min = new FixedVec3();
    public FixedVec3 max = new FixedVec3();

    /**
     * Replaces both corners with the other box's corners through copyFrom, so the result is the
     * other box, not a union of the two.
     */
    public void merge(BoundingBox other) {
        min.copyFrom(other.min);
        max.copyFrom(other.max);
    }

    /**
     * When exclusive is false, boxes that only share a face still count as intersecting. When it
     * is true, they must overlap by a positive amount on all three axes.
     */
    public boolean intersects(BoundingBox other, boolean exclusive) {
        int i;
        if (!exclusive) {
            for (i = 0; i < 3; i++) {
                if (other.max.components[i] < this.min.components[i] ||
                    other.min.components[i] > this.max.components[i]) {
                    return false;
                }
            }
        } else {
            for (i = 0; i < 3; i++) {
                if (other.max.components[i] <= this.min.components[i] ||
                    other.min.components[i] >= this.max.components[i]) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The bounds are inclusive, so a point lying exactly on a face is inside.
     */
    public boolean contains(FixedVec3 point) {
        for (int i = 0; i < 3; i++) {
            if (this.min.components[i] > point.components[i]) {
                return false;
            }
            if (this.max.components[i] < point.components[i]) {
                return false;
            }
        }
        return true;
    }
}
