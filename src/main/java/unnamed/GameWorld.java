/*
 * Runs the server side of a match. openListener gathers spawn points from the session's actors,
 * adds bot units in single-player and opens the connection listener; it must succeed before update
 * or broadcastState run, because it creates units, bases and listener. Each frame, update accepts
 * at most one connection, turns links that have sent a join header into spawned units, then
 * respawns, drives or ticks every unit. broadcastState then sends one shared delta to each linked
 * peer that has finished its handshake. A unit's slot index in units is the number passed to
 * sendSnapshot for that client.
 */
package unnamed;

import fallen.FallenMidlet;

import java.util.Random;
import java.util.Vector;

public class GameWorld
{
  /**
   * Only placeUnit draws from it, to pick a spawn point.
   */
  private Random random = new Random();
  /**
   * Connections accepted but not yet given a unit; processLinks removes each one once it spawns,
   * fails to spawn or stops reading.
   */
  public Vector links;
  public Creature[] units;
  /**
   * Running sum of the deltas passed to update, stamped on every snapshot and delta.
   */
  private int tick;
  private ConnectionServer listener;
  private GameThread stage;
  private SpawnPoint[] bases;
  /**
   * Number of valid entries in bases, and the exclusive bound of the random spawn index.
   */
  private int count;
  private SnapshotWriter recorder;
  public boolean started;
  /**
   * Direction of the push that placeUnit gives to actors overlapping a fresh spawn.
   */
  private Vector3 up = new Vector3(0.0F, 1.0F, 0.0F);
  private Vector3 tempDir = new Vector3();
  private Vector3 forward = new Vector3();
  private Vector3 origin = new Vector3();

  public GameWorld(GameThread paramGameThread) {
    this.stage = paramGameThread;
    this.recorder = new SnapshotWriter(paramGameThread);
    this.links = new Vector();
  }

  public boolean openListener()
  {
    this.count = 0;
    this.tick = 0;
    // Two passes over the actors: the first counts spawn points so the array can be sized exactly,
    // the second fills it.
    for (int i = 0; i < this.stage.session.rules.actors.length; i++)
      if ((this.stage.session.rules.actors[i] instanceof SpawnPoint))
        this.count += 1;
    this.bases = new SpawnPoint[this.count];
    this.count = 0;
    for (int i = 0; i < this.stage.session.rules.actors.length; i++)
      if ((this.stage.session.rules.actors[i] instanceof SpawnPoint)) {
        this.bases[this.count] = ((SpawnPoint)this.stage.session.rules.actors[i]);
        this.count += 1;
      }
    // Sets bit 0x10 on every spawn point, the same bit update tests on units.
    for (int i = 0; i < this.stage.session.rules.actors.length; i++) {
      if (!(this.stage.session.rules.actors[i] instanceof SpawnPoint))
        continue;
      this.stage.session.rules.actors[i].flags |= 16;
    }
    // With no spawn points placeUnit could not work, because Random.nextInt(0) throws.
    if (this.bases.length < 1)
      return false;
    this.units = new Creature[GameConfig.playerCount];
    this.tick = 0;
    if (GameConfig.singlePlayer)
    {
      // Runs playerCount - 1 times, and spawnUnit takes the lowest free slot. With playerCount 4,
      // three bots fill slots 0 to 2 and one slot stays free for a connecting player.
      for (int i = 1; i < GameConfig.playerCount; i++) {
        MessageSink localObject = new ComputerPlayer("computer", GameConfig.botSkill, this.stage);
        if (spawnUnit(localObject, "computer", GameConfig.botClass) != -1) continue;
        return false;
      }
    }
    if (GameConfig.singlePlayer) {
      this.listener = new ConnectionServer(-1);
    }
    else {
      this.listener = new ConnectionServer(GameConfig.serverPort);
    }
    // open returns the address text, or null when the listener could not be opened.
    GameConfig.serverAddress = this.listener.open();
    if (GameConfig.serverAddress == null) {
      FallenMidlet.serverStatus = "unable to open\nlisten connection";
      return false;
    }
    FallenMidlet.serverStatus = new StringBuffer().append("server address\n").append(GameConfig.serverAddress).toString();
    return true;
  }

  public void stop()
  {
    // The join waits for the listener thread to end before pending links are closed; links that
    // already own a unit are closed by closeAll instead.
    this.listener.stopListening();
    try {
      this.listener.join();
    }
    catch (Exception localException)
    {
    }
    for (int i = 0; i < this.links.size(); i++)
      ((PeerLink)this.links.elementAt(i)).close();
  }

  public void acceptClient()
  {
    // Takes at most one waiting connection per call; null means none is waiting.
    NetConnection localNetConnection = this.listener.takeClient();
    if (localNetConnection == null) {
      return;
    }
    PeerLink localPeerLink = new PeerLink(localNetConnection);
    this.links.addElement(localPeerLink);
  }

  public void processLinks() {
    for (int i = 0; i < this.links.size(); i++) {
      PeerLink localPeerLink = (PeerLink)this.links.elementAt(i);
      // tryRead returns false on timeout, a bad first byte or a read error, and it has already
      // closed the link in those cases.
      if (!localPeerLink.tryRead()) {
        this.links.removeElementAt(i);
        i--;
      }
      else if (localPeerLink.ready)
      {
        // A ready link leaves the list whether or not it gets a slot. When it spawns, it lives on
        // as that unit's messageSink, and the decrement keeps the loop from skipping the next
        // entry.
        int j = spawnUnit(localPeerLink, localPeerLink.playerName, localPeerLink.playerClass);
        if (j == -1) localPeerLink.close(); else {
          this.recorder.sendSnapshot(this.tick, j, localPeerLink.link);
        }
        this.links.removeElementAt(i);
        i--;
      }
    }
  }

  /**
   * Returns the slot index, or -1 when every slot is taken or the class code is not 0 (Grunt), 1
   * (Spy) or 2 (HwGuy). No slot is filled in either case.
   */
  public int spawnUnit(MessageSink paramMessageSink, String paramString, int paramInt) {
    int i = 0;
    for (; (i < this.units.length) && (this.units[i] != null); i++);
    if (i == this.units.length) {
      return -1;
    }
    switch (paramInt) {
    case 0:
      this.units[i] = new Grunt();
      break;
    case 1:
      this.units[i] = new Spy();
      break;
    case 2:
      this.units[i] = new HwGuy();
      break;
    default:
      return -1;
    }
    this.units[i].world = this.stage.session;
    this.units[i].messageSink = paramMessageSink;
    this.units[i].frags = 0;
    this.units[i].unitIndex = i;
    this.units[i].label = paramString;
    placeUnit(this.units[i]);
    return i;
  }

  public void removeUnit(int paramInt)
  {
    // Indices out of range are ignored. An index in range must hold a unit, because unregister is
    // called on it.
    if ((paramInt < 0) || (paramInt >= this.units.length)) {
      return;
    }
    this.units[paramInt].unregister();
    this.units[paramInt] = null;
  }

  public void markStarted() {
    if (this.started)
      return;
    this.started = true;
  }

  public boolean update(int paramInt)
  {
    acceptClient();
    processLinks();
    this.tick += paramInt;
    // Each unit takes exactly one branch per frame. A unit with bit 0x10 set scores its attacker,
    // then is unregistered and placed again. A unit with a sink lets the sink drive it and is
    // removed if the sink returns false. Any other unit simply ticks.
    for (int i = 0; i < this.units.length; i++)
      if (this.units[i] != null) {
        if ((this.units[i].flags & 0x10) != 0) {
          if (this.units[i].attacker != null)
            updateTargetCount(this.units[i], this.units[i].attacker);
          this.units[i].unregister();
          placeUnit(this.units[i]);
        } else if (this.units[i].messageSink != null) {
          if (!this.units[i].messageSink.acceptEvent(this.units[i], paramInt)) {
            removeUnit(i);
          }
        } else {
          this.units[i].onTick(paramInt);
        }
      }
    return true;
  }

  public void broadcastState()
  {
    // The delta is built once and the same bytes go to every peer.
    byte[] arrayOfByte = this.recorder.buildDelta(this.tick);
    for (int i = 0; i < this.units.length; i++) {
      if ((this.units[i] == null) || (this.units[i].messageSink == null) || (!(this.units[i].messageSink instanceof PeerLink)))
        continue;
      PeerLink localPeerLink = (PeerLink)this.units[i].messageSink;
      // A peer that sent its ready record gets one full state and is marked handshaken, so later
      // calls send deltas. A peer that is not yet handshaken gets nothing, and a failed delta
      // write removes its unit.
      if (localPeerLink.clientReady) {
        this.recorder.sendFullState(this.tick, localPeerLink.link);
        localPeerLink.clientReady = false;
        localPeerLink.handshaken = true;
      } else {
        if ((!localPeerLink.handshaken) || (this.units[i].messageSink.onMessage(arrayOfByte))) continue; removeUnit(i);
      }
    }
  }

  /**
   * Scores a kill by slot lookup. If either actor is not in units, nothing changes. A self-kill
   * costs the victim one frag; otherwise the attacker gains one. For example, a unit killed by the
   * unit in slot 2 adds 1 to units[2].frags.
   */
  private void updateTargetCount(Actor paramActor1, Actor paramActor2)
  {
    int i = -1;
    int j = -1;
    for (int k = 0; k < this.units.length; k++) {
      if (this.units[k] == paramActor1)
        i = k;
      if (this.units[k] == paramActor2)
        j = k;
    }
    if (i == -1)
      return;
    if (j == -1)
      return;
    if (paramActor2 == paramActor1)
      this.units[i].frags -= 1;
    else
      this.units[j].frags += 1;
  }

  public boolean markStopped()
  {
    this.started = false;
    return false;
  }

  /**
   * Moves the creature to a random spawn point and re-inits it. It then collects the cells
   * connected to the creature's bounds, starting from its cell pair[0]. Walking each visited
   * cell's actor list through children[0], it pushes every other actor that has a 0x40002 flag bit
   * set and overlaps the creature, using strength 1000 along up.
   */
  private void placeUnit(Creature paramCreature) {
    int i = this.random.nextInt(this.count);
    paramCreature.transform.copyFrom(this.bases[i].transform);
    paramCreature.position.copy(this.bases[i].position);
    paramCreature.init(true);
    this.stage.session.world.collectConnected(paramCreature.worldBounds, paramCreature.transform.pair[0], 0);
    for (int j = 0; j < this.stage.session.world.visitCount; j++) {
      Actor localActor = this.stage.session.world.layers[0].meshes[this.stage.session.world.visitStack[j]].head;
      while (localActor != null) {
        if ((localActor == paramCreature) || ((localActor.flags & 0x40002) == 0) || (!localActor.worldBounds.intersects(paramCreature.worldBounds, false))) {
          localActor = localActor.children[0];
          continue;
        }
        Knockback.applyImpulse(localActor, paramCreature, 1000, this.up, true);
        localActor = localActor.children[0];
      }
    }
  }

  /**
   * Returns the first living unit in slot order other than the given actor, or null if there is
   * none.
   */
  public Creature findTarget(Actor paramActor)
  {
    for (int i = 0; i < this.units.length; i++) {
      if ((this.units[i] == null) || (this.units[i].health <= 0) || (this.units[i] == paramActor))
        continue;
      return this.units[i];
    }
    return null;
  }

  /**
   * Writes (pitch, yaw offset, 0) into paramVector31 for aiming at the nearest visible living
   * unit. A unit counts only if it is at least 0.1 away horizontally, within the cone where the
   * dot product with forward exceeds 0.9, and passes rules.probe. The pitch comes from the
   * horizontal distance and the height above the actor's offset point; the yaw comes from the x
   * and z offset measured from origin. With no target, f3 keeps the actor's own heading, so the
   * result is (0, 0, 0).
   */
  public void computeAim(Actor paramActor, Vector3 paramVector3, Vector3 paramVector31)
  {
    float f2 = 0.0F;
    float f3 = paramActor.position.components[1];
    paramVector31.set(0.0F, 0.0F, 0.0F);
    // origin is the offset point placed relative to the actor at its heading; yaw to targets is
    // measured from it.
    this.stage.session.spawner.placeRelative(paramActor.transform.position, paramVector3, paramActor.position.components[1], this.origin);
    // Unit vector of the heading on the ground plane, matching tempDir, whose y is zeroed.
    this.forward.set((float)Math.sin(paramActor.position.components[1]), 0.0F, (float)Math.cos(paramActor.position.components[1]));
    float f5 = 99999.0F;
    for (int i = 0; i < this.units.length; i++) {
      if ((this.units[i] == null) || (this.units[i].health <= 0) || (this.units[i] == paramActor))
        continue;
      tempDir.copy(this.units[i].transform.position);
      tempDir.subtract(paramActor.transform.position);
      tempDir.components[1] = 0.0F;
      float f1 = tempDir.length();
      if (f1 < 0.1F) {
        continue;
      }
      tempDir.normalize(1.0F);
      if (tempDir.dot(this.forward) <= 0.9F)
        continue;
      if (!this.stage.session.rules.probe(paramActor.transform.position, this.units[i].transform.position, paramActor.transform.pair[0]))
        continue;
      if (f1 < f5) {
        f5 = f1;
        float f6 = f1;
        float f7 = this.units[i].transform.position.components[1] - (paramActor.transform.position.components[1] + paramVector3.components[1]);
        f2 = Atan2Table.atan2(f6, f7);

        f6 = this.units[i].transform.position.components[2] - this.origin.components[2];
        f7 = this.units[i].transform.position.components[0] - this.origin.components[0];
        f3 = Atan2Table.atan2(f6, f7);
      } }
    // Wraps the yaw difference into [-π, π]; for example, 3.5 becomes 3.5 - 2π ≈ -2.78.
    float f4 = f3 - paramActor.position.components[1];
    while (f4 > 3.1415927F) f4 -= 6.2831855F;
    while (f4 < -3.1415927F) f4 += 6.2831855F;
    paramVector31.set(f2, f4, 0.0F);
  }

  /**
   * Closes the sink of every unit that has one, bots included.
   */
  public void closeAll() {
    for (int i = 0; i < this.units.length; i++) {
      if ((this.units[i] == null) || (this.units[i].messageSink == null))
        continue;
      this.units[i].messageSink.close();
    }
  }
}
