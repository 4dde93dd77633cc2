/*
 * Public data holder: three integer sizes and three integer arrays, with no behaviour.
 */
package unnamed;

public class Box {
    public int width;
    public int height;
    public int depth;

    public int[] outlines;
    public int[] faces;
    public int[] normals;
}
