/*
 * Keeps a Vector of actors that are ticked or updated each frame, nulling entries whose flagged
 * field is set during either pass and trimming empty slots at the end. A removed entry leaves a
 * null hole rather than shifting later entries, so the index of every surviving entry stays the
 * same.
 */
package unnamed;

import java.util.Vector;

/** Holds active entities, drops flagged ones and drives their per-frame hooks. */
public class EntityList {
        public Vector entities=new Vector();
        
        public EntityList() {
        }
        
        /**
         * Calls dispose on each non-null entry but leaves the Vector's contents and size
         * unchanged.
         */
        public void stop() {
                for(int i=0;i<entities.size();i++) {
                        Actor e=(Actor)entities.elementAt(i);
                        if(e!=null) e.dispose();
                }
        }
        
        /**
         * A flagged entry is nulled before onTick, so it is not ticked. realSize ends one past the
         * last survivor; e.g. with 5 slots where slots 3 and 4 become null, the Vector is cut to
         * size 3, while a null at slot 1 stays as a hole.
         */
        public void tickAll(int frameTick) {
                Link e;
                int realSize=0;
                for(int i=0;i<entities.size();i++) {
                        e=(Link)entities.elementAt(i);
                        if(e!=null) {
                                if(e.flagged) {entities.setElementAt(null,i); continue;}
                                realSize=i+1;
                                e.onTick(frameTick);
                        }
                }
                if(realSize!=entities.size()) entities.setSize(realSize);
        }
        
        /**
         * Unlike tickAll, onEvent runs before the flagged check, so an entry that flags itself
         * during its own event is removed in the same pass.
         */
        public void updateAll(int frameTick) {
                Link e;
                int realSize=0;
                for(int i=0;i<entities.size();i++) {
                        e=(Link)entities.elementAt(i);
                        if(e!=null) {
                                e.onEvent(frameTick);
                                if(e.flagged) {entities.setElementAt(null,i); continue;}
                                realSize=i+1;
                        }
                }
                if(realSize!=entities.size()) entities.setSize(realSize);
        }
}
