package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Transformable;

public class GroupEntity extends Actor {
        public void init(boolean client) {
                flags=131072;
                layerMask=0;
                transform.handles[0]=world.textures.allocate(transform.translation,-1,false,0);
                if(transform.handles[0]==-1) { }
                for(int i=1;i<2;i++) { transform.handles[i]=-1; }
                register(); 
                updateTransform();
                if(attachment!=null && !client) {
                        renderNode=new SceneNode();
                        ((Transformable)renderNode.group).setTranslation(transform.translation.components[0],transform.translation.components[1],transform.translation.components[2]);
                        for(int i=attachment.startIndex;i<attachment.startIndex+attachment.count;i++) renderNode.group.addChild(FallenMidlet.world.sceneData.groups[i]);
                        renderNode.addToScene();
                } 
        }
        
        public void onTick(int frameTick) {
        }
        
        public void onEvent(int frameTick) {
                if(renderNode!=null){renderNode.setVisible(false);return;}
        }
}
