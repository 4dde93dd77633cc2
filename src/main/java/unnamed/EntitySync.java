/*
 * Keeps the local world in step with server snapshots and drives each frame. applySnapshot
 * rebuilds or updates creatures, rule actors and physics links from state vectors. advance sends
 * the key state, queues the action on the active creature and ticks the other creatures, the rule
 * actors, physics and the entity pool. Both methods hold lock, so a snapshot never lands partway
 * through a frame. pending counts time since the last snapshot, and advance uses it to stall when
 * none arrives.
 */
package unnamed;

import java.util.Vector;

public class EntitySync {
	public Object lock;
	public int frame;
	public int pending;
	public int spawnId;
	public Vector entities;
	public Vector3 tmpPos;
	public int targetId;
	public NodeInfo tracker;
	/**
	 * Slot in entities of the locally controlled creature; -1 until a snapshot sets it.
	 */
	private int activeIndex;
	private GameLoop owner;

	public EntitySync(GameLoop owner) {
		this.owner = owner;
		this.lock = new Object();
		this.entities = new Vector();
		this.tmpPos = new Vector3();
		this.targetId = -1;
		this.activeIndex = -1;
		this.frame = 0;
		this.tracker = new NodeInfo();
	}

	public void flushEntities() {
		for (int i = 0; i < this.entities.size(); i++) {
			Actor entity = (Actor) this.entities.elementAt(i);
			if (entity == null)
				continue;
			entity.dispose();
		}
	}

	/**
	 * On return entities has exactly entityStates.size() slots. A null state disposes and clears
	 * its slot, and a non-null state is applied through applyEntityState. Active link states are
	 * removed from the caller's partIds vector.
	 */
	public void applySnapshot(int activeIndex, Vector entityStates,
			Vector particleStates, Vector partIds) {
		synchronized (this.lock) {
			this.pending = 0;
			this.activeIndex = activeIndex;
			// Together with the next check this makes entities exactly as long as entityStates;
			// grown slots start null, so applyEntityState builds them.
			if (this.entities.size() < entityStates.size()) {
				this.entities.setSize(entityStates.size());
			}
			if (this.entities.size() > entityStates.size()) {
				this.entities.setSize(entityStates.size());
			}
			int i = 0;
			while (i < entityStates.size()) {
				EntityState state = (EntityState) entityStates.elementAt(i);
				Creature entity = (Creature) this.entities.elementAt(i);
				if (entity != null && state == null) {
					entity.dispose();
					this.entities.setElementAt(null, i);
				} else if (state != null) {
					this.applyEntityState(state, i);
				}
				++i;
			}
			// More particle states than rule actors would index past the array, so the rest of the
			// snapshot, links included, is skipped.
			if (particleStates.size() > this.owner.levelState.rules.actors.length) {
				return;
			}
			i = 0;
			while (i < particleStates.size()) {
				Particle state2 = (Particle) particleStates.elementAt(i);
				if (state2 != null) {
					this.owner.levelState.rules.actors[i]
							.copyState(state2);
				}
				++i;
			}
			if (partIds.size() != this.owner.levelState.physics.entities.size()) {
				this.owner.levelState.physics.entities.setSize(partIds.size());
			}
			i = 0;
			while (i < partIds.size()) {
				LinkState pid = (LinkState) partIds.elementAt(i);
				if (pid != null) {
					this.applyPartState(pid, i);
					if (pid.active) {
						partIds.setElementAt(null, i);
					}
				}
				++i;
			}
		}
	}

	/**
	 * The slot is rebuilt when it is empty or its class disagrees with kind (0 Grunt, 1 Spy, 2
	 * HwGuy), so kind must be one of those three whenever a build happens. A new creature takes
	 * its placement from drag, inertia and bounce, its pair from counters and its position from
	 * height, alpha and life, and runs init(false) before it is stored.
	 */
	private void applyEntityState(EntityState state, int index) {
		Creature entity = (Creature) this.entities.elementAt(index);
		if (entity == null
				|| entity instanceof Grunt && state.kind != 0
				|| entity instanceof Spy && state.kind != 1
				|| entity instanceof HwGuy && state.kind != 2) {
			entity = null;
			switch (state.kind) {
			case 0: {
				entity = new Grunt();
				break;
			}
			case 1: {
				entity = new Spy();
				break;
			}
			case 2: {
				entity = new HwGuy();
				break;
			}
			}
			entity.unitIndex = index;
			entity.world = this.owner.levelState;
			entity.transform.position.set(state.drag,
					state.inertia, state.bounce);
			for (int i6 = 0; i6 < 2; ++i6) {
				entity.transform.pair[i6] = state.counters[i6];
			}
			entity.position.set(state.height, state.alpha, state.life);
			entity.init(false);
			this.entities.setElementAt(entity, index);
		}
		if (entity == null) {
			return;
		}
		// On every apply, ownerId sets the tick and index, level, count, param and mode set the
		// stats; copyState then copies the shared Particle fields.
		entity.currentTick = state.ownerId;
		entity.health = state.index;
		entity.energy = state.level;
		entity.ammo1 = state.count;
		entity.ammo2 = state.param;
		entity.frags = state.mode;
		entity.label = state.label;
		entity.knockback.components[0] = state.angleX;
		entity.knockback.components[1] = state.angleY;
		entity.knockback.components[2] = state.angleZ;
		entity.copyState(state);
	}

	/**
	 * An empty slot gets a Missile for kind 1 or a Grenade for kind 0; any other kind leaves it
	 * empty and returns. An existing link is reused whatever its class, with only slot updated to
	 * the new kind.
	 */
	private void applyPartState(LinkState partId, int index) {
		Link part = (Link) this.owner.levelState.physics.entities
				.elementAt(index);
		if (part == null) {
			switch (partId.kind) {
			case 1: {
				part = new Missile(this.owner.levelState);
				break;
			}
			case 0: {
				part = new Grenade(this.owner.levelState);
				break;
			}
			}
		}
		if (part == null) {
			return;
		}
		this.owner.levelState.physics.entities
				.setElementAt(part, index);
		part.flagged = partId.active;
		part.slot = partId.kind;
		part.copyState(partId);
	}

	/**
	 * Returns 0 when the active creature was stepped, 1 when the frame was skipped or no slot
	 * matched activeIndex, and 2 when the stall passes 20000 or the send fails. Example: pending
	 * 900 and delta 200 gives 1100, which is over 1000, so delta is added again for 1300 and 1 is
	 * returned without advancing frame.
	 */
	public int advance(int action, int delta) {
		synchronized (this.lock) {
			this.pending += delta;
			if (this.pending > 1000) {
				this.pending += delta;
				if (this.pending > 20000) {
					return 2;
				}
				return 1;
			}
			++this.frame;
			if (!this.owner.client.sendKeyState(this.spawnId,
					this.frame, action, delta)) {
				return 2;
			}
			Creature active = null;
			int i = 0;
			while (i < this.entities.size()) {
				// The creature at activeIndex is used without a null check, so that slot must hold
				// a creature. Its eye position goes into tmpPos, targetId becomes the free slot
				// found there, and tracker reloads nodes around it.
				if (i == this.activeIndex) {
					active = (Creature) this.entities.elementAt(i);
					active.enqueueAction(this.frame, action, delta);
					this.tmpPos.set(active.transform.position.components[0],
							active.transform.position.components[1]
									+ active.eyeHeight,
							active.transform.position.components[2]);
					this.targetId = this.owner.levelState.world
							.findFreeForShape(this.tmpPos, active.transform.pair[0], false,
									0);
					this.tracker.loadNodes(this.entities, active.unitIndex);
				} else {
					Actor entity = (Creature) this.entities.elementAt(i);
					Creature c3 = (Creature) this.entities.elementAt(i);
					if (c3 != null) {
						// Exceptions are swallowed, so one failing creature does not stop the rest
						// of the frame.
						try {
							c3.onEvent(delta);
						} catch (Exception exception) {
						}
					}
				}
				++i;
			}
			i = 0;
			while (i < this.owner.levelState.rules.actors.length) {
				this.owner.levelState.rules.actors[i].onEvent(delta);
				++i;
			}
			this.owner.levelState.physics.updateAll(delta);
			// tmpPos still holds the last eye position when no active creature was found this
			// frame.
			this.owner.levelState.entityPool.update(
					delta, this.tmpPos);
			if (active != null) {
				return 0;
			}
			return 1;
		}
	}

	/**
	 * Returns null when activeIndex is out of range (for example -1 before any snapshot), because
	 * the exception is caught; an empty slot also yields null.
	 */
	public Creature getActive() {
		Creature result = null;
		try {
			result = (Creature) this.entities.elementAt(this.activeIndex);
		} catch (Exception ex) {
			return null;
		}
		return result;
	}
}
