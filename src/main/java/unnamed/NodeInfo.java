/*
 * Copies a display summary from a Vector of creatures: a frag count and name for every slot, then
 * four stat values and a model id from the creature at focusId.
 */
package unnamed;

import java.util.Vector;

public class NodeInfo {
        public int[] nodeIds;
        public String[] nodeNames;
        public int originX, originY, originZ;
        public int flags;
        public int parentId;

        public void loadNodes(Vector nodes, int focusId) {
                // The arrays are reallocated only when the slot count changes, so repeated calls
                // reuse them.
                if(nodeIds==null || nodeIds.length!=nodes.size()) {
                        nodeIds=new int[nodes.size()];
                        nodeNames=new String[nodes.size()];
                }
                for(int i=0;i<nodes.size();i++) {
                        Creature node=(Creature)nodes.elementAt(i);
                        if(node!=null) {
                                nodeIds[i]=node.frags;
                                nodeNames[i]=node.label;
                        } else {
                                // Empty slots get Integer.MIN_VALUE and the name "unconnected".
                                nodeIds[i]=Integer.MIN_VALUE;
                                nodeNames[i]="unconnected";
                        }
                }
                
                // focusId must be a valid index; if that slot is empty, the origin fields, flags
                // and parentId keep their previous values.
                Creature selected=(Creature)nodes.elementAt(focusId);
                if(selected==null) return;
                originX=selected.ammo1;
                originY=selected.ammo2;
                originZ=selected.health;
                flags=selected.energy;
                if(selected.model!=null) parentId=selected.model.modelId;
                else parentId=-1;
        }
}
