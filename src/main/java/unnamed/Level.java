/*
 * Plain holder for a level's grid size, offset and frame tables, cell arrays, height map, bounds
 * and the head of an actor list.
 */
package unnamed;

public class Level
{
  public short width;
  public short height;
  public short[] rowOffsets;
  public short[] colOffsets;
  public FixedVec3[] frames;
  public FixedVec3[] spriteFrames;
  public MapCell[] tiles;
  public MapCell[] cells;
  public short[][] heightMap;
  public BoundingBox bounds = new BoundingBox();
  public Actor head;
  public int visited;
}
