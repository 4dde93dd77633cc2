/*
 * Plain data for one map cell; colors stays null unless something sets it.
 */
package unnamed;

public class MapCell
{
  public byte flags;
  public short[] indices;
  public short[] edges;
  public int[] colors = null;
  public short typeId;
  public FixedVec3 animation = new FixedVec3();
}
