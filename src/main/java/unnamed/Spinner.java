/*
 * Actor that turns in place around the vertical axis. init loads model 9, clears its flags and
 * layer mask, finds a free cell at its position and registers itself. When called with false and a
 * model exists, it also attaches a mesh turned to its heading. onEvent advances the heading by
 * π/1000 radians per unit of elapsed time, then turns the mesh and texture 1 to match.
 */
package unnamed;

import javax.microedition.m3g.Transformable;

public class Spinner extends Actor
{
  public void init(boolean paramBoolean)
  {
    this.model = ModelLoader.getModel(9);
    this.flags = 0;
    this.layerMask = 0;
    for (int i = 0; i < 2; i++)
      this.transform.pair[i] = -1;
    // Both cell slots are reset to -1 before the lookup, so only pair[0] holds a cell.
    this.transform.pair[0] = this.world.world.findFreeForShape(this.transform.position, -1, false, 0);
    this.lifeTime = 3;
    updateTransform();
    register();
    setAnim(0);
    if ((this.model != null) && (!paramBoolean)) {
      this.renderNode = ModelGroup.attachMesh(this.model.meshes[0][0], this.transform.position, this.position.components[1]);
      this.renderNode.childMesh.setTranslation(this.transform.position.components[0], this.transform.position.components[1], this.transform.position.components[2]);
      // 57.295776 converts radians to degrees; the extra 180 degrees offsets the model's facing.
      this.renderNode.childMesh.setOrientation(this.position.components[1] * 57.295776F + 180.0F, 0.0F, 1.0F, 0.0F);
    }
  }

  public void onTick(int paramInt)
  {
  }

  public void onEvent(int paramInt) {
    // For example, an elapsed time of 1000 adds π, a half turn. The check below subtracts 2π once,
    // so a step larger than 2π would leave the heading above it.
    this.position.components[1] += paramInt * 3.1415927F * 0.001F;
    if (this.position.components[1] > 6.2831855F) this.position.components[1] -= 6.2831855F;
    if (this.renderNode != null) {
      this.renderNode.setVisible(false);
      this.renderNode.childMesh.setOrientation(this.position.components[1] * 57.295776F + 180.0F, 0.0F, 1.0F, 0.0F);
      ((Transformable)this.renderNode.childMesh.getAppearance(0).getTexture(1)).setOrientation((this.position.components[1] + 3.1415927F) * 180.0F / 3.1415927F, 0.0F, 0.0F, 1.0F);
    }
  }

  public void copyState(Particle paramEntity)
  {
  }
}
