/*
 * Static actor that claims a free slot for its shape in the world, registers itself, and on
 * clients builds a scene node from a consecutive run of level meshes. It does nothing per tick and
 * hides its render node on each event.
 */
package unnamed;

import fallen.FallenMidlet;


public class GroupEntity extends Actor {
        public void init(boolean isServer) {
                flags=131072;
                layerMask=0;
                transform.pair[0]=world.world.findFreeForShape(transform.position,-1,false,0);
                if(transform.pair[0]==-1) { }
                // The loop covers only index 1; pair[0] keeps the lookup result.
                for(int i=1;i<2;i++) { transform.pair[i]=-1; }
                register(); 
                updateTransform();
                if(attachment!=null && !isServer) {
                        renderNode=new SceneNode();
                        renderNode.group.setTranslation(transform.position.components[0],transform.position.components[1],transform.position.components[2]);
                        // pivotX is the first mesh index and pivotY the count, e.g. pivotX 10 and
                        // pivotY 3 add meshes 10, 11 and 12.
                        for(int i=attachment.pivotX;i<attachment.pivotX+attachment.pivotY;i++) renderNode.group.addChild(FallenMidlet.world.levelScene.meshes[i]);
                        renderNode.addToScene();
                } 
        }
        
        public void onTick(int frameTick) {
        }
        
        public void onEvent(int frameTick) {
                if(renderNode!=null){renderNode.setVisible(false);return;}
        }
}
