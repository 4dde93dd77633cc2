/*
 * Serializes server game state into tagged binary messages built in one shared buffer: full
 * snapshots written straight to a connection, and per-frame deltas returned as bytes. Each message
 * starts with a tick record (tag 3), ends with tag 4, and holds actor, link and creature-node
 * records in between; sendSnapshot also adds a world-init record. Delta records compare fields
 * against a cached copy per index, write a bitmask of the changed fields followed by only those
 * fields, and update the cache as they go, so each delta describes changes since the previous
 * buildDelta. buildDelta also drains the pending event queue into the message.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SnapshotWriter {
        /**
         * Shared by all three builders, each of which resets and fills it while holding a lock on
         * it, so concurrent callers cannot interleave records.
         */
        private ByteArrayOutputStream buffer;
        private DataOutputStream out;
        /**
         * Per node index, the EntityState last sent in a delta; a null slot means the next delta
         * sends that node as new.
         */
        private Vector nodeCache;
        /**
         * Per actor index, the values last sent by writeEntityDelta, held in a Particle's fields
         * (drag holds position x, inertia y, and so on).
         */
        private Vector entityCache;
        /**
         * Per link index, the LinkState last used for that link's delta; a flagged link's slot is
         * cleared so a later link at that id starts fresh.
         */
        private Vector actorCache;
        /**
         * Frame of the delta being built; writeNodeDelta copies it into a node's stepIndex.
         */
        private int frameId;
        public GameThread world;
        
        public SnapshotWriter(GameThread world) {
                this.world=world;
                buffer=new ByteArrayOutputStream(4096);
                out=new DataOutputStream(buffer);
                nodeCache=new Vector();
                entityCache=new Vector();
                actorCache=new Vector();
        }
        
        /**
         * Writes tick, world-init, every actor, each non-null link and every node slot, then sends
         * the buffer in one write. It neither reads nor updates the delta caches.
         */
        public void sendSnapshot(int frameId, int playerSlot, NetConnection conn) {
                synchronized(buffer) {
                        buffer.reset();
                        try {
                                writeTick(frameId);
                                writeWorldInit(frameId,playerSlot);
                                for(int i=0;i<world.session.rules.actors.length;i++) writeEntity(world.session.rules.actors[i],i);
                                for(int i=0;i<world.session.physics.entities.size();i++)
                                        if(world.session.physics.entities.elementAt(i)!=null) writeLink((Link)world.session.physics.entities.elementAt(i),i);
                                int nodeCount=world.gameLoop.units.length;
                                for(int i=0;i<nodeCount;i++) writeNode(world.gameLoop.units[i],i);
                                writeEnd();
                                // Reached only when the whole message was built; an exception
                                // anywhere above skips the write.
                                conn.write(buffer.toByteArray());
                        } catch(Exception x)
                        {
                        }
                }
        }
        
        /**
         * Same content as sendSnapshot without the world-init record.
         */
        public void sendFullState(int frameId, NetConnection conn) {
                synchronized(buffer) {
                        buffer.reset();
                        try {
                                writeTick(frameId);
                                for(int i=0;i<world.session.rules.actors.length;i++) writeEntity(world.session.rules.actors[i],i);
                                for(int i=0;i<world.session.physics.entities.size();i++)
                                        if(world.session.physics.entities.elementAt(i)!=null) writeLink((Link)world.session.physics.entities.elementAt(i),i);
                                int nodeCount=world.gameLoop.units.length;
                                for(int i=0;i<nodeCount;i++) writeNode(world.gameLoop.units[i],i);
                                writeEnd();
                                conn.write(buffer.toByteArray());
                        } catch(Exception x)
                        {
                        }
                }
        }
        
        /**
         * Returns null if building fails.
         */
        public byte[] buildDelta(int frameId) {
                // Stored before the lock is taken; writeNodeDelta reads the frame through this
                // field rather than a parameter.
                this.frameId=frameId;
                synchronized(buffer) {
                        buffer.reset();
                        try
                        {
                                writeTick(frameId);
                                for(int i=0;i<world.session.rules.actors.length;i++) writeEntityDelta(world.session.rules.actors[i],null,i);
                                for(int i=0;i<world.session.physics.entities.size();i++)
                                        if(world.session.physics.entities.elementAt(i)!=null) writeLinkDelta((Link)world.session.physics.entities.elementAt(i),i);
                                int nodeCount=world.gameLoop.units.length;
                                for(int i=0;i<nodeCount;i++) writeNodeDelta(world.gameLoop.units[i],i);
                                // Events are written and then the queue is cleared, so a delta
                                // built later does not repeat them.
                                for(int i=0;i<world.session.events.size;i++) writeEvent((GameEvent)world.session.events.items.elementAt(i));
                                world.session.events.clear();
                                writeEnd();
                                return buffer.toByteArray();
                        } catch(Exception x) {}
                        return null;
                }
        }
        
        /**
         * writeByte keeps only the low 8 bits, so -1 is written as 0xFF and 256 as 0.
         */
        private void writeByteValue(int value) throws IOException { out.writeByte(value); }
        
        /**
         * writeShort keeps the low 16 bits, e.g. -3 is written as 0xFFFD.
         */
        private void writeShortValue(int value) throws IOException { out.writeShort(value); }
        
        /**
         * Tag 1: index as a short, transform position, two pair bytes, position, velocity,
         * animation id (0 without a model) and flags as an int.
         */
        private void writeEntity(Actor actor, int idx) throws Exception {
                out.writeByte(1);
                out.writeShort(idx);
                out.writeFloat(actor.transform.position.components[0]);
                out.writeFloat(actor.transform.position.components[1]);
                out.writeFloat(actor.transform.position.components[2]);
                for(int i=0;i<2;i++) writeByteValue(actor.transform.pair[i]);
                out.writeFloat(actor.position.components[0]);
                out.writeFloat(actor.position.components[1]);
                out.writeFloat(actor.position.components[2]);
                out.writeFloat(actor.velocity.components[0]);
                out.writeFloat(actor.velocity.components[1]);
                out.writeFloat(actor.velocity.components[2]);
                if(actor.model!=null) writeByteValue(actor.getAnimId());
                else writeByteValue(0);
                out.writeInt(actor.flags);
        }
        
        /**
         * Tag 2: an empty slot writes only the index and -1 in place of the tick. Otherwise it
         * writes the tick, a class code (1 for Spy, 2 for HwGuy, 0 for others), five stats as
         * shorts, the label or "unnamed", then a full actor record.
         */
        private void writeNode(Creature node, int nodeIdx) throws Exception {
                out.writeByte(2);
                writeByteValue(nodeIdx);
                if(node==null) {out.writeInt(-1); return;}
                out.writeInt(node.currentTick);
                if(node instanceof Spy) writeByteValue(1);
                else if(node instanceof HwGuy) writeByteValue(2);
                else writeByteValue(0);
                writeShortValue(node.health);
                writeShortValue(node.energy);
                writeShortValue(node.ammo1);
                writeShortValue(node.ammo2);
                writeShortValue(node.frags);
                if(node.label!=null) out.writeUTF(node.label);
                else out.writeUTF("unnamed");
                // Passes the negated node index, so node 3 is written as 0xFFFD, while node 0
                // gives 0.
                writeEntity(node,-nodeIdx);
        }

        /**
         * With e0 null, the entry at idx in the actor cache is looked up or created, and a new
         * entry starts from default field values, so any non-default field is sent. With e0 given,
         * the caller's cache object is used and idx is only written as the record's index.
         */
        private void writeEntityDelta(Actor actor, Particle e0, int idx) throws Exception {
                boolean newEntry=false;
                if(e0==null) {
                        newEntry=true;
                        // Growing the Vector fills new slots with null, so e0 stays null and a
                        // fresh Particle is created below.
                        if(idx>=entityCache.size()) entityCache.setSize(idx+1);
                        else e0=(Particle)entityCache.elementAt(idx);
                        if(e0==null) {
                                e0=new Particle();
                                entityCache.setElementAt(e0,idx);
                        }
                }
                // each set bit marks a field that differs from the cached state and is written below
                int mask=0;
                if(actor.transform.position.components[0]!=e0.drag) mask|=0x0001;
                if(actor.transform.position.components[1]!=e0.inertia) mask|=0x0002;
                if(actor.transform.position.components[2]!=e0.bounce) mask|=0x0004;
                // The loop stops at the first differing pair entry; i reaching 2 means both
                // entries match.
                int i; for(i=0;i<2;i++) if(actor.transform.pair[i]!=e0.counters[i]) break;
                if(i!=2) mask|=0x4000;
                if(actor.position.components[0]!=e0.height) mask|=0x0008;
                if(actor.position.components[1]!=e0.alpha) mask|=0x0010;
                if(actor.position.components[2]!=e0.life) mask|=0x0020;
                if(actor.velocity.components[0]!=e0.speed) mask|=0x0040;
                if(actor.velocity.components[1]!=e0.gravity) mask|=0x0080;
                if(actor.velocity.components[2]!=e0.friction) mask|=0x0100;
                if((actor.model!=null && actor.getAnimId()!=e0.layer) ||
                                (actor.model==null && e0.layer!=0)) mask|=0x1000;
                if(actor.flags!=e0.generation) mask|=0x2000;
                // Only actor-cache entries skip an unchanged record; link and node deltas pass
                // their own e0, so they always emit a record, even with mask 0.
                if(newEntry && mask==0) return;
                out.writeByte(5);
                out.writeShort(idx);
                // Fields follow in this fixed order, not in bit order: 0x4000 (the pair bytes)
                // comes after z position and before position x, and 0x1000 and 0x2000 come last.
                writeShortValue(mask);
                if((mask&0x0001)!=0) {
 
                // Updating the cache as each field is written means the next delta compares
                // against the value just sent.
                e0.drag=actor.transform.position.components[0]; out.writeFloat(actor.transform.position.components[0]); }
                if((mask&0x0002)!=0) { 
 
e0.inertia=actor.transform.position.components[1]; out.writeFloat(actor.transform.position.components[1]); }
                if((mask&0x0004)!=0) { 
 
e0.bounce=actor.transform.position.components[2]; out.writeFloat(actor.transform.position.components[2]); }
                if((mask&0x4000)!=0) { 
 
 for(i=0;i<2;i++) { e0.counters[i]=actor.transform.pair[i]; writeByteValue(actor.transform.pair[i]); } }
                if((mask&0x0008)!=0) { 
 
e0.height=actor.position.components[0]; out.writeFloat(actor.position.components[0]); }
                if((mask&0x0010)!=0) { 
 
e0.alpha=actor.position.components[1]; out.writeFloat(actor.position.components[1]); }
                if((mask&0x0020)!=0) { 
 
e0.life=actor.position.components[2]; out.writeFloat(actor.position.components[2]); }
                if((mask&0x0040)!=0) { 
 
e0.speed=actor.velocity.components[0]; out.writeFloat(actor.velocity.components[0]); }
                if((mask&0x0080)!=0) { 
 
e0.gravity=actor.velocity.components[1]; out.writeFloat(actor.velocity.components[1]); }
                if((mask&0x0100)!=0) { 
 
e0.friction=actor.velocity.components[2]; out.writeFloat(actor.velocity.components[2]); }
                if((mask&0x1000)!=0) {
 

 if(actor.model!=null) { e0.layer=(byte)actor.getAnimId(); writeByteValue(actor.getAnimId()); }
                        else writeByteValue(0);
                }
                if((mask&0x2000)!=0) { 
 
 e0.generation=actor.flags; out.writeInt(actor.flags); }
        }

        
        /**
         * Tag 6: always writes the slot index. An empty slot clears its cache entry and writes -1,
         * so a creature appearing there later is sent as new. Otherwise it writes the tick, the
         * recovery timer, a byte mask, the changed fields and then the node's actor delta.
         */
        private void writeNodeDelta(Creature node, int nodeIdx) throws Exception {
                int mask=0;
                if(nodeIdx>=nodeCache.size()) nodeCache.setSize(nodeIdx+1);
                out.writeByte(6);
                writeByteValue(nodeIdx);
                if(node==null) {
                        nodeCache.setElementAt(null,nodeIdx);
                        out.writeInt(-1);
                        return;
                }
                EntityState n0=(EntityState)nodeCache.elementAt(nodeIdx);
                if(n0==null) {
                        nodeCache.setElementAt(n0=new EntityState(),nodeIdx);
                }
                int nt=0;
                if(node instanceof Spy) nt=1;
                else if(node instanceof HwGuy) nt=2;
                if(nt!=n0.kind) { n0.kind=nt; mask|=0x0040; }
                // health and energy share bit 0x0001 and are sent together when either changes.
                if(node.health!=n0.index || node.energy!=n0.level) {
                        n0.index=node.health; n0.level=node.energy; mask|=0x0001;
                }
                if(node.ammo1!=n0.count) { n0.count=node.ammo1; mask|=0x0004; }
                if(node.ammo2!=n0.param) { n0.param=node.ammo2; mask|=0x0008; }
                if(node.frags!=n0.mode) { n0.mode=node.frags; mask|=0x0010; }
                // Bit 0x0020 is set whenever the node has a label, even an unchanged one, so the
                // name goes out in every delta; a missing label is sent as "unnamed" only when the
                // cache holds something else.
                if(node.label!=null) {
                        if(!node.label.equals(n0.label)) n0.label=node.label;
                        mask|=0x0020;
                } else {
                        if(n0.label==null) { n0.label="unnamed"; mask|=0x0020; }
                        else if(!n0.label.equals("unnamed")) { n0.label="unnamed"; mask|=0x0020; }
                }
                if(node.knockback.components[0]!=n0.angleX || node.knockback.components[1]!=n0.angleY || node.knockback.components[2]!=n0.angleZ) {
                        n0.angleX=node.knockback.components[0];
                        n0.angleY=node.knockback.components[1];
                        n0.angleZ=node.knockback.components[2];
                        mask|=0x0002;
                }
                // recoveryTimer is sent and then zeroed, so the next delta reports 0 unless it is
                // set again in between.
                out.writeInt(node.currentTick);
                out.writeInt(node.recoveryTimer);
                node.recoveryTimer=0;
                // The mask fits in a byte because the highest bit used is 0x0040.
                writeByteValue(mask);
                if((mask&0x0040)!=0) writeByteValue(n0.kind);
                if((mask&0x0001)!=0) { writeShortValue(n0.index); writeShortValue(n0.level); }
                if((mask&0x0004)!=0) writeShortValue(n0.count);
                if((mask&0x0008)!=0) writeShortValue(n0.param);
                if((mask&0x0010)!=0) writeShortValue(n0.mode);
                if((mask&0x0020)!=0) out.writeUTF(n0.label);
                if((mask&0x0002)!=0) { out.writeFloat(n0.angleX); out.writeFloat(n0.angleY); out.writeFloat(n0.angleZ); }
                // Nodes with flag bit 0x00800000 record this delta's frame in stepIndex.
                if ((node.flags&0x00800000)!=0) node.stepIndex=frameId;

                // The node's cache entry also holds its actor fields, so one cached object covers
                // both parts; the index written is -1, i.e. 0xFFFF.
                writeEntityDelta(node,(Particle)nodeCache.elementAt(nodeIdx),-1);
        }
        
        
        /**
         * Tag 3 followed by the frame id as an int; every message starts with it.
         */
        private void writeTick(int frameId) throws Exception {
                writeByteValue(3);
                out.writeInt(frameId);
        }
        
        private void writeEnd() throws Exception {
                out.writeByte(4);
        }
        
        /**
         * Tag 7: level id, player slot and frame id; only sendSnapshot writes it.
         */
        private void writeWorldInit(int frameId, int playerSlot) throws Exception {
                writeByteValue(7);
                writeByteValue(world.levelId);
                writeByteValue(playerSlot);
                out.writeInt(frameId);
        }
        
        /**
         * Tag 9: flagged links write nothing. Link id and slot are single bytes, so an id of 256
         * is written as 0.
         */
        private void writeLink(Link actor, int linkId) throws Exception {
                if(actor.flagged) return;
                writeByteValue(9);
                writeByteValue(linkId);
                writeByteValue(actor.slot);
                if(actor.flagged) writeByteValue(1); else writeByteValue(0);
                writeEntity(actor,-1);
        }
        
        /**
         * Tag 10: unlike writeLink, a flagged link still gets a record with flag byte 1, and its
         * cache slot is cleared so a later link at that id starts from a new LinkState; the actor
         * delta that follows still uses the old one.
         */
        private void writeLinkDelta(Link actor, int linkId) throws Exception {
                LinkState e0=null;
                if(linkId>=actorCache.size()) actorCache.setSize(linkId+1);
                else e0=(LinkState)actorCache.elementAt(linkId);
                if(e0==null) {
                        actorCache.setElementAt(e0=new LinkState(),linkId);
                }
                writeByteValue(10);
                writeByteValue(linkId);
                writeByteValue(actor.slot);
                if(actor.flagged) { actorCache.setElementAt(null,linkId); writeByteValue(1); }
                else writeByteValue(0);
                writeEntityDelta(actor,e0,-1);
        }
        
        /**
         * Tag 11: bit 0x01 of slotIndex adds velocity after the unit count and bit 0x02 adds flags
         * after priority; e.g. slotIndex 3 includes both, slotIndex 0 neither.
         */
        private void writeEvent(GameEvent trf) throws Exception {
                writeByteValue(11);
                writeByteValue(trf.slotIndex);
                out.writeFloat(trf.position.components[0]);
                out.writeFloat(trf.position.components[1]);
                out.writeFloat(trf.position.components[2]);
                writeByteValue(trf.unitCount);
                if((trf.slotIndex&0x01)!=0) {
                        out.writeFloat(trf.velocity.components[0]);
                        out.writeFloat(trf.velocity.components[1]);
                        out.writeFloat(trf.velocity.components[2]);
                }
                writeByteValue(trf.priority);
                if((trf.slotIndex&0x02)!=0) writeByteValue(trf.flags);
        }
}
