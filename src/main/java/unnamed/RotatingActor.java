/*
 * An actor that spins about the vertical axis at half a turn per second and keeps its mesh at its
 * position. Bit 0x1000 of the flags controls mesh visibility, and registration is toggled when
 * that bit differs from another entity's.
 */
package unnamed;

public abstract class RotatingActor extends Actor
{
    public int countdown;

    public void copyState(Particle entity)
    {
        if (entity == null)
            return;

        // Only a difference in bit 0x1000 triggers action: unregister if this actor's bit is set,
        // otherwise register.
        if ((entity.generation & 0x1000) != (flags & 0x1000))
        {
            if ((flags & 0x1000) != 0)
                unregister();
            else
                register();
        }
    }

    public void onTick(int dt)
    {
        // A negative countdown is idle; from 50, ticks of 30 give 20, then -10, which registers
        // once and sets 0x800.
        if (countdown >= 0)
        {
            countdown -= dt;
            if (countdown < 0)
            {
                register();
                flags |= 0x800;
            }
        }
    }

    public void onEvent(int dt)
    {
        // Advances π radians per 1000 ms and wraps the angle into 0 to 2π.
        position.components[1] += 0.003141593f * dt;
        if (position.components[1] > 6.2831855f)
            position.components[1] -= 6.2831855f;

        if (renderNode != null)
        {
            renderNode.setVisible(false);
            if ((flags & 0x1000) != 0)
                (renderNode.childMesh).setRenderingEnable(true);
            else
                (renderNode.childMesh).setRenderingEnable(false);
            (renderNode.childMesh).setOrientation(position.components[1] * 57.295776f, 0f, 1f, 0f);
            (renderNode.childMesh).setTranslation(transform.position.components[0], transform.position.components[1], transform.position.components[2]);
        }
        else if (model != null)
        {
            // The first call only acquires the node, so drawing starts on the next call; texture
            // unit 1 takes model 10's texture.
            renderNode = MeshPool.acquire(model.meshes[0][0], null);
            MeshRange range = ModelCache.loadModel(10);
            if (range != null)
                renderNode.childMesh.getAppearance(0).setTexture(1, range.meshes[0].getAppearance(0).getTexture(0));
        }
    }
}
