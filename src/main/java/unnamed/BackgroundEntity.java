package unnamed;

public class BackgroundEntity extends RotatingActor {
        private static StunEffect sharedState=new StunEffect();
        
        public void init(boolean proximity) {
                this.model=ModelLoader.getModel(14);
                flags=2048;
                if(proximity) {
                        layerMask=2;
                        collisionListener=sharedState;
                } else {
                        layerMask=0;
                        collisionListener=null;
                }
                for(int i=0;i<2;i++) { super.transform.handles[i]=-1; }
                super.transform.handles[0]=world.textures.allocate(super.transform.translation,-1,false,0);
                super.transform.slot=world.meshes.allocateSlot(super.transform.translation);
                updateTransform();
                register();
                setAnim(0);
                lifeTime=8;
                countdown=-1;
        }
}
