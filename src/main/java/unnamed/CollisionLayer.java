/*
 * Plain holder for level meshes, two FixedVec3 arrays and an origin point.
 */
package unnamed;

public class CollisionLayer {
    public Level[] meshes;
    public FixedVec3[] frames;
    public FixedVec3[] keyframes;
    public FixedVec3 origin = new FixedVec3();
}
