/*
 * Holds a pivot point, a time, an offset and a local bounding box that Actor.updateTransform
 * reads.
 */
package unnamed;

public class Frame {
    public int frameTime;
    public int pivotX;
    public int pivotY;
    public BoundingBox matrix;
    public Vector3 offset;

    public Frame(int x, int y) {
        this.pivotX = x;
        this.pivotY = y;
        this.matrix = new BoundingBox();
        this.offset = new Vector3();
    }
}
