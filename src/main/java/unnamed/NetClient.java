/*
 * The client side of the network game. tryConnect polls a ConnectThread until it yields a
 * connection, then sends the player's class and name, and sendKeyState sends input on each call.
 * receiveMessages drains incoming packets and dispatches each message on its leading type byte.
 * The readers fill the players, entities and effects vectors by slot, load a map, set the spawn id
 * or move the camera. Each outgoing message is built in the shared outBuffer, which is reset first
 * and then written as one packet, and a caught exception in any send or receive path calls
 * disconnect.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class NetClient
{
	/**
	 * players holds EntityState, entities Particle and effects LinkState objects, each indexed by
	 * the slot carried in the message. A vector is grown with setSize when a higher slot arrives,
	 * and unfilled slots are null.
	 */
	public Vector players;
	public Vector entities;
	public ByteArrayOutputStream outBuffer;
	public DataOutputStream outStream;
	public boolean connected;
	public ConnectThread connector;
	public NetConnection socket;
	public int mapIndex;
	public Vector effects;
	public GameLoop game;

	/**
	 * Scratch vectors that readCameraUpdate reuses on every camera message.
	 */
	private Vector3 position = new Vector3();

	private Vector3 cameraTarget = new Vector3();

	public NetClient(GameLoop game) 
	{
		this.game = game;

		// player synchronization objects
		players = new Vector();

		// other network entities
		entities = new Vector();

		// effects
		effects = new Vector();

		// outgoing message buffer
		outBuffer = new ByteArrayOutputStream(64);
		outStream = new DataOutputStream(outBuffer);

		connected = false;
		connector = null;
		socket = null;
	}

	public boolean tryConnect() 
	{
		// Called repeatedly until it returns true. Once connected it returns at once without
		// sending anything again.
		if (connected) 
		{
			return true;
		}

		// initiate connection if needed
		if (GameConfig.serverAddress != null) 
		{
			if (connector == null) 
			{
				connector = new ConnectThread(GameConfig.serverAddress);
			}
			// If serverAddress is null and no socket exists yet, the null check below returns
			// false.
			socket = connector.getConnection();
		}

		// no connection, yet
		if (socket == null) 
		{
			return false;
		}

		// send username
		connected = true;
		try 
		{
			outBuffer.reset();
			writePlayerName(GameConfig.playerClass, GameConfig.playerName);
			socket.write(outBuffer.toByteArray());
		} 
		catch (Exception exception) 
		{
			disconnect();
			return false;
		}
		return true;
	}


	public void disconnect() 
	{
		// stop connecting and close the connection
		if (connector != null) 
		{
			// The connect thread is asked to stop even if a socket was already obtained.
			connector.requestStop();
		}

		if (socket != null) 
		{
			try 
			{
				socket.close();
			} catch (Exception exception) 
			{
				// ignored
			}
			socket = null;
		}
	}


	public boolean sendKeyState(int direction, int rotateX, int rotateY, int buttons) 
	{
		if (!connected) 
		{
			return false;
		}
		try 
		{
			// The message is type byte 1 followed by direction, rotateX, rotateY and buttons as
			// four ints, 17 bytes in all.
			outBuffer.reset();
			writeKeyState(direction, rotateX, rotateY, buttons);
			socket.write(outBuffer.toByteArray());
			return true;
		} 
		catch (Exception exception) 
		{
			disconnect();
			return false;
		}
	}


	public boolean receiveMessages() 
	{
		byte incomingType = -1;
		byte[] payload = null;
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		if (!connected)
			return false;

		try 
		{
			// A packet may hold several messages back to back, and the inner loop reads until the
			// packet is exhausted. Each reader must therefore consume exactly its own message's
			// bytes, or later type bytes are misread.
			while ((payload = socket.read()) != null) 
			{
				bis = new ByteArrayInputStream(payload);

				dis = new DataInputStream(bis);

				while (dis.available() != 0) 
				{
					incomingType = dis.readByte();
					switch (incomingType) 
					{
						// Type 4 hands the collected players, entities and effects to the frame
						// generator as a snapshot for the current map.
						case 4:
							game.frameGenerator.applySnapshot(mapIndex, players, entities, effects);
							break;

						// Type 7 loads the map, then answers with a ready message (type 4) sent as
						// its own packet.
						case 7:
							readMapLoad(dis);
							outBuffer.reset();
							sendReady();
							socket.write(outBuffer.toByteArray());
							break;

						case 1:
							readEntityUpdate(null, dis);
							break;

						case 9:
							readEffectUpdate(dis);
							break;

						case 8:
							disconnect();
							break;

						case 5:
							readEntityDelta(null, dis);
							break;

						case 10:
							readEffectDelta(dis);
							break;

						case 3:
							readTime(dis);
							break;
							
						case 11:
							readCameraUpdate(dis);
							break;
							
						case 2:
							readPlayerUpdate(dis);
							break;
							
						case 6:
							readPlayerDelta(dis);
							break;
						// An unknown type ends processing with false, without disconnecting, and
						// the rest of the packet is dropped.
						default :
							return false;
					}
				}
				dis.close();
				bis = null;
				dis = null;
				payload = null;
			}
			return true;
		} 
		catch (Exception exception) 
		{
			disconnect();
			return false;
		}
	}

	private void readEntityUpdate(Particle entity, DataInputStream input) throws Exception 
	{
		Particle target = entity;
		// The slot short is read even when a target is given, so every message using this layout
		// carries it.
		short slot = input.readShort();

		if (target == null) 
		{
			// Slots 0 to 256 are accepted. Any other value aborts the receive and disconnects.
			if (slot < 0 || slot > 0x100) 
			{
				throw new Exception("entity update for invalid entity");
			} 
			else if (slot >= entities.size()) 
			{
				entities.setSize(slot + 1);
			}

			target = (Particle) entities.elementAt(slot);
			if (target == null) 
			{
				target = new Particle();
				entities.setElementAt(target, slot);
			}
		}

		// A full update sets weight to -1, which has every mask bit on, as if a delta had carried
		// every field.
		target.weight = -1;
		target.drag = input.readFloat();
		target.inertia = input.readFloat();
		target.bounce = input.readFloat();
		for (int i = 0; i < 2; i++) 
		{
			target.counters[i] = input.readByte();
		}
		target.height = input.readFloat();
		target.alpha = input.readFloat();
		target.life = input.readFloat();
		target.speed = input.readFloat();
		target.gravity = input.readFloat();
		target.friction = input.readFloat();
		target.layer = input.readByte();
		target.generation = input.readInt();
	}

	private void readPlayerUpdate(DataInputStream input) throws Exception {
		EntityState snapshot;
		byte playerIndex = input.readByte();
		int ownerValue = input.readInt();

		if (playerIndex < 0) {
			throw new Exception("invalid player index " + playerIndex);
		}

		if (playerIndex >= players.size()) {
			players.setSize(playerIndex + 1);
		}

		// An owner of -1 empties the slot, and the message ends after the index and owner.
		if (ownerValue == -1) {
			players.setElementAt(null, playerIndex);
			return;
		}

		snapshot = (EntityState) players.elementAt(playerIndex);
		if (snapshot == null) {
			snapshot = new EntityState();
			players.setElementAt(snapshot, playerIndex);
		}

		snapshot.ownerId = ownerValue;
		snapshot.kind = input.readByte();
		snapshot.index = input.readShort();
		snapshot.level = input.readShort();
		snapshot.count = input.readShort();
		snapshot.param = input.readShort();
		snapshot.mode = input.readShort();
		snapshot.label = input.readUTF();
		// One byte is read and dropped before the shared particle fields.
		input.readByte();
		readEntityUpdate(snapshot, input);
	}

	private void readPlayerDelta(DataInputStream input) throws Exception {
		EntityState playerState = null;
		byte playerIndex = input.readByte();
		int ownerValue = input.readInt();

		if (playerIndex < 0) {
			throw new Exception("invalid player index");
		}

		if (playerIndex >= players.size()) {
			players.setSize(playerIndex + 1);
		}

		if (ownerValue == -1) {
			players.setElementAt(null, playerIndex);
			return;
		}

		playerState = (EntityState) players.elementAt(playerIndex);
		if (playerState == null) {
			playerState = new EntityState();
			players.setElementAt(playerState, playerIndex);
		}

		playerState.ownerId = ownerValue;
		// flags selects which fields follow, in this fixed order: 0x40 kind, 0x01 index and level,
		// 0x04 count, 0x08 param, 0x10 mode, 0x20 label, 0x02 three angles. Example: flags 0x05
		// reads index, level and count.
		playerState.slot = input.readInt();
		playerState.flags = input.readByte();
		if ((playerState.flags & 0x40) != 0) {
			playerState.kind = input.readByte();
		}
		if ((playerState.flags & 0x01) != 0) {
			playerState.index = input.readShort();
			playerState.level = input.readShort();
		}
		if ((playerState.flags & 0x04) != 0) {
			playerState.count = input.readShort();
		}
		if ((playerState.flags & 0x08) != 0) {
			playerState.param = input.readShort();
		}
		if ((playerState.flags & 0x10) != 0) {
			playerState.mode = input.readShort();
		}
		if ((playerState.flags & 0x20) != 0) {
			playerState.label = input.readUTF();
		}
		if ((playerState.flags & 0x02) != 0) {
			playerState.angleX = input.readFloat();
			playerState.angleY = input.readFloat();
			playerState.angleZ = input.readFloat();
		}
		input.readByte();
		readEntityDelta(playerState, input);
	}

	private void writeType(int type) throws IOException 
	{
		outStream.writeByte(type);
	}

	public void writeKeyState(int direction, int rotateX, int rotateY, int buttons) throws Exception 
	{
		this.writeType(1);
		
		this.outStream.writeInt(direction);
		this.outStream.writeInt(rotateX);
		this.outStream.writeInt(rotateY);
		this.outStream.writeInt(buttons);
	}

	public void writePlayerName(int info, String defaultName) throws Exception 
	{
		writeType(2);
		// info goes out through writeByte, so only its low 8 bits are sent.
		writeType(info);
		outStream.writeUTF(defaultName);
	}

	public void sendReady() throws Exception 
	{
		writeType(4);
	}

	private void readTime(DataInputStream input) throws Exception 
	{
		// The int is read even without a frame generator so that the following message stays
		// aligned.
		if (game.frameGenerator != null) 
		{
			game.frameGenerator.spawnId = input.readInt();
		} 
		else 
		{
			input.readInt();
		}
	}

	
	private void readEntityDelta(Particle parent, DataInputStream input) throws Exception 
	{
		Particle target = parent;
		if (target == null) 
		{
			short slot = input.readShort();
			// A slot past the end grows the vector and leaves target null, so a new Particle fills
			// that slot.
			if (slot < 0) 
			{
				throw new Exception("invalid entity index");
			}
			if (slot >= entities.size()) 
			{
				entities.setSize(slot + 1);
			} 
			else 
			{
				target = (Particle) entities.elementAt(slot);
			}
			
			if (target == null) 
			{
				target = new Particle();
				entities.setElementAt(target, slot);
			}
		}
		else 
		{
			// slot index is not needed for a known entity
			input.readShort();
		}
		
		// weight is the field mask for this delta: each set bit reads one field, in the order
		// below. Example: 0x0011 reads drag, then alpha.
		target.weight = input.readShort();
		if ((target.weight & 0x0001) != 0) target.drag = input.readFloat();
		if ((target.weight & 0x0002) != 0) target.inertia = input.readFloat();
		if ((target.weight & 0x0004) != 0) target.bounce = input.readFloat();
		if ((target.weight & 0x4000) != 0) {
			for (int i = 0; i < 2; i++) {
				target.counters[i] = input.readByte();
			}
		}
		if ((target.weight & 0x0008) != 0) target.height = input.readFloat();
		if ((target.weight & 0x0010) != 0) target.alpha = input.readFloat();
		if ((target.weight & 0x0020) != 0) target.life = input.readFloat();
		if ((target.weight & 0x0040) != 0) target.speed = input.readFloat();
		if ((target.weight & 0x0080) != 0) target.gravity = input.readFloat();
		if ((target.weight & 0x0100) != 0) target.friction = input.readFloat();
		if ((target.weight & 0x1000) != 0) target.layer = input.readByte();
		if ((target.weight & 0x2000) != 0) target.generation = input.readInt();
	}

	private void readMapLoad(DataInputStream dis) throws Exception 
	{
		// Reads the level index, map index and spawn id in that order, then starts a fresh
		// EntitySync with frame 0.
		byte levelIndex = dis.readByte();
		mapIndex = dis.readByte();
		game.frameGenerator = new EntitySync(game);
		game.frameGenerator.frame = 0;
		game.frameGenerator.spawnId = dis.readInt();

		FallenMidlet.clientStatus = "connected\nloading map";

		// A failed scene or level load throws, which makes receiveMessages disconnect.
		game.levelScene = LevelLoader.loadScene(levelIndex);
		if (game.levelScene == null) 
		{
			throw new Exception("map load failed");
		}

		game.levelState = new GameContext(
				new SlideSolver(), new Mover(),
				new EntityList(), new EntityPool(), new ZoneTree(),
				new Geometry(), null);
		if (!LevelLoader.loadLevel(levelIndex, game.levelState.world, game.levelState.zones, game.levelState.rules)) 
		{
			throw new Exception("map load failed");
		}

		// Rules setup and pool init run only after the level data is loaded into world, zones and
		// rules. Only then is running set.
		game.levelState.rules.setup(game.levelState, false);

		game.levelState.entityPool.init(game.levelState);

		FallenMidlet.menu.visible = false;
		FallenMidlet.clientStatus = "initialized\nand running";
		game.running = true;
	}

	private void readEffectUpdate(DataInputStream input) throws Exception 
	{
		byte slot = input.readByte();
		if (slot < 0) 
		{
			// A negative slot returns after reading only the slot byte.
			return;
		}
		if (slot >= effects.size()) 
		{
			effects.setSize(slot + 1);
		}
		
		// Effects are LinkState objects passed to the particle readers, so they carry the same
		// fields after the kind, the active flag and one dropped byte.
		LinkState effect = (LinkState) effects.elementAt(slot);
		if (effect == null) 
		{
			effect = new LinkState();
			effects.setElementAt(effect, slot);
		}

		effect.kind = input.readByte();
		if (input.readByte() != 0) 
		{
			effect.active = true;
		} 
		else 
		{
			effect.active = false;
		}

		input.readByte();
		readEntityUpdate(effect, input);
	}

	private void readEffectDelta(DataInputStream input) throws Exception 
	{
		byte slot = input.readByte();
		if (slot < 0) 
		{
			return;
		}
		if (slot >= effects.size()) 
		{
			effects.setSize(slot + 1);
		}
		LinkState effect = (LinkState) effects.elementAt(slot);
		if (effect == null) 
		{
			effect = new LinkState();
			effects.setElementAt(effect, slot);
		}

		effect.kind = input.readByte();
		if (input.readByte() != 0) 
		{
			effect.active = true;
		} 
		else 
		{
			effect.active = false;
		}

		// Same layout as readEffectUpdate, except that the particle part is a masked delta.
		input.readByte();
		readEntityDelta(effect, input);
	}

	private void readCameraUpdate(DataInputStream input) throws Exception 
	{
		byte mask = input.readByte();

		// Position and rotation are always present. Mask bit 0x01 adds a target (otherwise zero),
		// and bit 0x02 adds an activation index (otherwise -1).
		position.components[0] = input.readFloat();
		position.components[1] = input.readFloat();
		position.components[2] = input.readFloat();

		byte rotation = input.readByte();

		if ((mask & 0x01) != 0) 
		{
			cameraTarget.components[0] = input.readFloat();
			cameraTarget.components[1] = input.readFloat();
			cameraTarget.components[2] = input.readFloat();
		} 
		else 
		{
			cameraTarget.set(0, 0, 0);
		}

		byte trackedSlot = input.readByte();

		byte activationIndex = -1;

		if ((mask & 0x02) != 0) 
		{
			activationIndex = input.readByte();
		}

		// This needs game.levelState, which readMapLoad creates.
		game.levelState.entityPool.dispatch(position, rotation, cameraTarget, trackedSlot, activationIndex);
	}
}
