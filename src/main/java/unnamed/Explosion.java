/*
 * Applies a radial blast. It builds a box around the centre and asks the world for the cells
 * connected to the given cell inside it. It then walks each visited cell's actor chain and pushes
 * every creature whose bounds touch the box, with force that falls off linearly with distance.
 */
package unnamed;

import java.util.Random;

public class Explosion
{
  private static Random random = new Random();
  private static BoundingBox spatialIndex = new BoundingBox();
  private static Vector3 tempVec = new Vector3();

  private Explosion()
  {
  }

  public static void applyBlast(Vector3 paramVector3, int paramInt, Actor paramActor)
  {
    spatialIndex.min.setFromFloats(paramVector3);
    // The same offset is taken off min and added to max, in the box's own integer units.
    spatialIndex.min.subtractLong(12582912L);
    spatialIndex.max.setFromFloats(paramVector3);
    spatialIndex.max.addScalar(12582912);
    paramActor.world.world.collectConnected(spatialIndex, paramInt, 0);
    for (int i = 0; i < paramActor.world.world.visitCount; i++) {
      Actor localActor = paramActor.world.world.layers[0].meshes[paramActor.world.world.visitStack[i]].head;
      while (localActor != null) {
        if (!(localActor instanceof Creature)) {
          localActor = localActor.children[0];
          continue;
        }
        tempVec.copy(localActor.transform.position);
        tempVec.subtract(paramVector3);
        // 0.0052083335 is 1/192, so a creature 96 units away gets f1 = 0.5 and force 50. At 192 or
        // more it gets nothing. tempVec, from centre to creature, is the push direction.
        float f1 = tempVec.length() * 0.0052083335F;
        if (f1 < 1.0F) {
          float f2 = (1.0F - f1) * 100.0F;
          if (spatialIndex.intersects(localActor.worldBounds, false)) {
            Knockback.applyImpulse(localActor, paramActor, (int)f2, tempVec, false);
          }
        }
        localActor = localActor.children[0];
      }
    }
  }
}
