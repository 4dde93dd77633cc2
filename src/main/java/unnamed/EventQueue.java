/*
 * Keeps pending events in a growing list of reused GameEvent objects, where size counts the live
 * entries. Push overwrites the next slot and clear only resets the count, so objects last across
 * frames.
 */
package unnamed;

import java.util.Vector;

/** Queue of pending slot updates; entries are reused between frames. */
public class EventQueue {
        public int size;
        public Vector items;
        
        public EventQueue() {
                items=new Vector();
                size=0;
        }

        public void push(Vector3 position, int slot, Vector3 velocity, int priority, int flags) {
                // A new entry is allocated only when every pooled one is in use.
                if(items.size()==size) items.addElement(new GameEvent());
                GameEvent item=(GameEvent)items.elementAt(size);
                // slotIndex acts as a bit mask: 0x01 means velocity holds data, 0x02 means flags
                // does.
                item.slotIndex=0x00;
                item.position.copy(position);
                item.unitCount=slot;
                if(velocity!=null) {
                        item.velocity.copy(velocity);
                        item.slotIndex|=0x01;
                }
                item.priority=priority;
                if(flags!=-1) {item.flags=flags; item.slotIndex|=0x02;}
                size++;
        }
        
        public void clear() {
                size=0;
        }
}
