/*
 * Holds per-particle motion and display values as public mutable fields, with a two-slot counters
 * array per instance.
 */
package unnamed;

public class Particle
{
  public float height;
  public float speed;
  public float gravity;
  public float alpha;
  public float life;
  public float bounce;
  public float inertia;
  public float friction;
  public float drag;
  public byte layer;
  public int generation;
  public short weight;
  public int[] counters = new int[2];
}
