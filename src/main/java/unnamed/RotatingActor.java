package unnamed;

public abstract class RotatingActor extends Actor
{
    public int countdown;

    public void copyState(Particle entity)
    {
        if (entity == null)
            return;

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
        rotation.components[1] += 0.003141593f * dt;
        if (rotation.components[1] > 6.2831855f)
            rotation.components[1] -= 6.2831855f;

        if (renderNode != null)
        {
            renderNode.refresh(false);
            if ((flags & 0x1000) != 0)
                (renderNode.node).setRenderingEnable(true);
            else
                (renderNode.node).setRenderingEnable(false);
            (renderNode.node).setOrientation(rotation.components[1] * 57.295776f, 0f, 1f, 0f);
            (renderNode.node).setTranslation(transform.location.components[0], transform.location.components[1], transform.location.components[2]);
        }
        else if (model != null)
        {
            renderNode = MeshPool.acquire(model.children[0][0], null);
            MeshRange range = ModelCache.loadModel(10);
            if (range != null)
                renderNode.node.getAppearance(0).setTexture(1, range.meshes[0].getAppearance(0).getTexture(0));
        }
    }
}
