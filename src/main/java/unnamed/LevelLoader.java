/*
 * Builds a level from resources whose base names come from modelPaths. loadLevel parses the ".geo"
 * stream in a fixed order: two collision layers, the actors, a point list, two node trees and zone
 * entries with their pairwise byte tables. loadScene first loads and caches the M3G meshes and
 * textures (".m3g", ".dec") and rebuilds TextureBank.textures. It then reads texture modes and the
 * decal table from ".di" and passes the meshes to MeshTable and TextureBank. Most geometry floats
 * become 16.16 fixed point (value times 65536). Errors are swallowed, so callers see false or
 * null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;

public class LevelLoader
{
	private LevelLoader()
	{
	}

	/**
	 * Allocates one empty cache slot per modelPaths entry and drops earlier scenes. It must run
	 * before loadScene: otherwise getModel fails on the null array, and loadScene returns null.
	 */
	public static void reset()
	{
		models = new LevelScene[modelPaths.length];
	}

	/**
	 * Splits one ".m3g" file into level meshes and texture-carrier meshes, then loads the decal
	 * meshes from ".dec". Any exception is dropped. The slot stays null if the failure came before
	 * the LevelScene was created, otherwise it keeps a partly filled scene.
	 */
	private static void loadModel(int modelIndex)
	{
		try
		{
			Object3D[] ml = Loader.load(modelPaths[modelIndex] + ".m3g");

			int meshCount;

			// Meshes come first; the first one with no second texture starts the texture carriers
			for (meshCount = 0; meshCount < ml.length; meshCount++)
			{
				if (!(ml[meshCount] instanceof Mesh))
				{
				}

				Mesh mm = (Mesh) (ml[meshCount]);

				Appearance ma = mm.getAppearance(0);

				// meshCount ends at the index of the first mesh whose appearance 0 exists and has
				// no texture in unit 1, or at ml.length if there is none. Example: 7 objects with
				// the break at index 5 give 5 meshes and 2 textures.
				if ((ma != null) && (ma.getTexture(1) == null))
				{
					break;
				}
			}

			models[modelIndex] = new LevelScene();
			models[modelIndex].meshes = new Mesh[meshCount];
			models[modelIndex].textures = new Texture2D[ml.length - meshCount];

			for (int i = 0; i < meshCount; i++)
			{
				models[modelIndex].meshes[i] = (Mesh) (ml[i]);
			}

			for (int i = 0; i < models[modelIndex].textures.length; i++)
			{
				// Each carrier contributes only texture unit 0 of its first appearance.
				models[modelIndex].textures[i] = ((Mesh) (ml[(i + meshCount)])).getAppearance(0).getTexture(0);
			}

			ml = Loader.load(modelPaths[modelIndex] + ".dec");

			models[modelIndex].decalMeshes = new Mesh[ml.length];

			for (int i = 0; i < ml.length; i++)
			{
				models[modelIndex].decalMeshes[i] = (Mesh) (ml[i]);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Loads the scene on first request only, then rebuilds TextureBank.textures from it, so a
	 * later readTextureModes sizes its tables against this array.
	 */
	private static LevelScene getModel(int modelIndex)
	{
		System.gc();

		if (models[modelIndex] == null)
		{
			loadModel(modelIndex);
		}

		// One slot more than the level's textures. Example: 12 level textures make an array of 13,
		// where 0–11 are copied and 12 gets the texture from the first mesh of ModelCache entry
		// 10.
		TextureBank.textures = new Texture2D[models[modelIndex].textures.length + 1];

		int i;

		for (i = 0; i < (TextureBank.textures.length - 1); i++)
		{
			TextureBank.textures[i] = models[modelIndex].textures[i];
		}

		TextureBank.textures[i] = ModelCache.loadModel(10).meshes[0].getAppearance(0).getTexture(0);

		// The appended texture repeats on both axes.
		TextureBank.textures[i].setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);

		return models[modelIndex];
	}

	/**
	 * Reads one collision layer in stream order: frames, keyframes, then per mesh its frame pairs,
	 * tiles, cells and row/column offsets. Each float is scaled to 16.16 and truncated toward
	 * zero, so 1.5 becomes 98304. A negative count makes the array allocation throw, and loadLevel
	 * then fails.
	 */
	public static void readGeometry(CollisionLayer geometry, DataInputStream s) throws Exception
	{
		geometry.frames = new FixedVec3[s.readInt()];

		for (int i = 0; i < geometry.frames.length; i++)
		{
			geometry.frames[i] = new FixedVec3();
			geometry.frames[i].components[0] = (int) (s.readFloat() * 65536.0F);
			geometry.frames[i].components[1] = (int) (s.readFloat() * 65536.0F);
			geometry.frames[i].components[2] = (int) (s.readFloat() * 65536.0F);
		}

		geometry.keyframes = new FixedVec3[s.readInt()];

		for (int i = 0; i < geometry.keyframes.length; i++)
		{
			geometry.keyframes[i] = new FixedVec3();
			geometry.keyframes[i].components[0] = (int) (s.readFloat() * 65536.0F);
			geometry.keyframes[i].components[1] = (int) (s.readFloat() * 65536.0F);
			geometry.keyframes[i].components[2] = (int) (s.readFloat() * 65536.0F);
		}

		geometry.meshes = new Level[s.readInt()];

		for (int i = 0; i < geometry.meshes.length; i++)
		{
			geometry.meshes[i] = new Level();

			short frames = s.readShort();
			geometry.meshes[i].frames = new FixedVec3[frames];
			geometry.meshes[i].spriteFrames = new FixedVec3[frames];

			// Each frame record is six floats: three for frames[f], then three for
			// spriteFrames[f].
			for (int f = 0; f < frames; f++)
			{
				geometry.meshes[i].frames[f] = new FixedVec3();
				geometry.meshes[i].spriteFrames[f] = new FixedVec3();

				geometry.meshes[i].frames[f].components[0] = (int) (s.readFloat() * 65536.0F);
				geometry.meshes[i].frames[f].components[1] = (int) (s.readFloat() * 65536.0F);
				geometry.meshes[i].frames[f].components[2] = (int) (s.readFloat() * 65536.0F);

				geometry.meshes[i].spriteFrames[f].components[0] = (int) (s.readFloat() * 65536.0F);
				geometry.meshes[i].spriteFrames[f].components[1] = (int) (s.readFloat() * 65536.0F);
				geometry.meshes[i].spriteFrames[f].components[2] = (int) (s.readFloat() * 65536.0F);
			}

			geometry.meshes[i].tiles = new MapCell[frames];
			geometry.meshes[i].heightMap = new short[frames][];

			// The tile count reuses the frame count, and each tile has its own height list.
			for (int c = 0; c < frames; c++)
			{
				geometry.meshes[i].tiles[c] = new MapCell();

				short indices = s.readShort();

				geometry.meshes[i].tiles[c].indices = new short[indices];
				geometry.meshes[i].tiles[c].edges = new short[indices];

				for (int k = 0; k < geometry.meshes[i].tiles[c].indices.length; k++)
				{
					geometry.meshes[i].tiles[c].indices[k] = s.readShort();
					geometry.meshes[i].tiles[c].edges[k] = s.readShort();
				}

				// Flag byte -1 means no colour block follows; any other value is followed by four
				// floats.
				geometry.meshes[i].tiles[c].flags = s.readByte();

				if (geometry.meshes[i].tiles[c].flags != -1)
				{
					geometry.meshes[i].tiles[c].colors = new int[4];

					geometry.meshes[i].tiles[c].colors[0] = (int) (s.readFloat() * 65536.0F);
					geometry.meshes[i].tiles[c].colors[1] = (int) (s.readFloat() * 65536.0F);
					geometry.meshes[i].tiles[c].colors[2] = (int) (s.readFloat() * 65536.0F);
					geometry.meshes[i].tiles[c].colors[3] = (int) (s.readFloat() * 65536.0F);
				}

				short heights = s.readShort();

				geometry.meshes[i].heightMap[c] = new short[heights];

				for (int h = 0; h < geometry.meshes[i].heightMap[c].length; h++)
				{
					geometry.meshes[i].heightMap[c][h] = s.readShort();
				}
			}

			// The cell count is read before the six bounds ints, although the cells are read after
			// them.
			int cells = s.readInt();

			// Bounds are whole numbers shifted into 16.16, so 3 becomes 196608. They are written
			// into the min/max objects the Level already holds, not allocated here.
			geometry.meshes[i].bounds.min.components[0] = (s.readInt() << 16);
			geometry.meshes[i].bounds.min.components[1] = (s.readInt() << 16);
			geometry.meshes[i].bounds.min.components[2] = (s.readInt() << 16);

			geometry.meshes[i].bounds.max.components[0] = (s.readInt() << 16);
			geometry.meshes[i].bounds.max.components[1] = (s.readInt() << 16);
			geometry.meshes[i].bounds.max.components[2] = (s.readInt() << 16);

			geometry.meshes[i].cells = new MapCell[cells];

			for (int c = 0; c < geometry.meshes[i].cells.length; c++)
			{
				geometry.meshes[i].cells[c] = new MapCell();

				int indices = s.readInt();

				geometry.meshes[i].cells[c].indices = new short[indices];
				geometry.meshes[i].cells[c].edges = new short[indices];

				// Unlike tiles, cells store an int count, then a short type id and three animation
				// floats before the index/edge pairs.
				geometry.meshes[i].cells[c].typeId = s.readShort();

				geometry.meshes[i].cells[c].animation.components[0] = (int) (s.readFloat() * 65536.0F);
				geometry.meshes[i].cells[c].animation.components[1] = (int) (s.readFloat() * 65536.0F);
				geometry.meshes[i].cells[c].animation.components[2] = (int) (s.readFloat() * 65536.0F);

				for (int k = 0; k < geometry.meshes[i].cells[c].indices.length; k++)
				{
					geometry.meshes[i].cells[c].indices[k] = s.readShort();
					geometry.meshes[i].cells[c].edges[k] = s.readShort();
				}

				geometry.meshes[i].cells[c].flags = s.readByte();

				if (geometry.meshes[i].cells[c].flags != -1)
				{
					geometry.meshes[i].cells[c].colors = new int[4];

					geometry.meshes[i].cells[c].colors[0] = (int) (s.readFloat() * 65536.0F);
					geometry.meshes[i].cells[c].colors[1] = (int) (s.readFloat() * 65536.0F);
					geometry.meshes[i].cells[c].colors[2] = (int) (s.readFloat() * 65536.0F);
					geometry.meshes[i].cells[c].colors[3] = (int) (s.readFloat() * 65536.0F);
				}
			}

			geometry.meshes[i].width = s.readShort();

			// A zero width reads no offsets and leaves rowOffsets unassigned here; height works
			// the same for colOffsets.
			if (geometry.meshes[i].width != 0)
			{
				geometry.meshes[i].rowOffsets = new short[geometry.meshes[i].width];

				for (int o = 0; o < geometry.meshes[i].width; o++)
				{
					geometry.meshes[i].rowOffsets[o] = s.readShort();
				}
			}

			geometry.meshes[i].height = s.readShort();

			if (geometry.meshes[i].height != 0)
			{
				geometry.meshes[i].colOffsets = new short[geometry.meshes[i].height];

				for (int o = 0; o < geometry.meshes[i].height; o++)
				{
					geometry.meshes[i].colOffsets[o] = s.readShort();
				}
			}
		}
	}

	/**
	 * Recursively reads a node in preorder. Position and normal stay as floats, and bit 0 of the
	 * flag byte means a back subtree follows, read before the front subtree (bit 1). The recursion
	 * depth equals the tree depth in the stream.
	 */
	public static void readNode(TreeNode node, DataInputStream s) throws Exception
	{
		node.position.components[0] = s.readFloat();
		node.position.components[1] = s.readFloat();
		node.position.components[2] = s.readFloat();

		node.normal.components[0] = s.readFloat();
		node.normal.components[1] = s.readFloat();
		node.normal.components[2] = s.readFloat();

		byte flags = s.readByte();

		if ((flags & 0x1) != 0)
		{
			node.back = new TreeNode();
			readNode(node.back, s);
		}

		if ((flags & 0x2) != 0)
		{
			node.front = new TreeNode();
			readNode(node.front, s);
		}

		// Leaf data is read only when the flag byte is exactly zero; a byte with only other bits
		// set yields a node with neither children nor leaf data.
		if (flags == 0)
		{
			int joints = s.readInt();

			// A zero count allocates nothing, so joints (and keys below) are left as the node
			// already had them.
			if (joints != 0)
			{
				node.joints = new Keyframe[joints];

				for (int i = 0; i < node.joints.length; i++)
				{
					node.joints[i] = new Keyframe();

					// Stream order is time, x, y, z, weight, kind, which differs from the field
					// order in Keyframe.
					node.joints[i].time = s.readFloat();
					node.joints[i].x = s.readFloat();
					node.joints[i].y = s.readFloat();
					node.joints[i].z = s.readFloat();
					node.joints[i].weight = s.readFloat();
					node.joints[i].kind = s.readInt();
				}
			}

			int keys = s.readInt();

			if (keys != 0)
			{
				node.keys = new ValuePair[keys];

				for (int i = 0; i < node.keys.length; i++)
				{
					node.keys[i] = new ValuePair();
					node.keys[i].index = s.readInt();
					node.keys[i].weight = s.readFloat();
				}
			}
		}
	}

	/**
	 * Replaces MeshTable.meshDefs with a short-counted list. A definition with count 0 stays null,
	 * and the others read (entry, index) short pairs up to the length of the indices array that
	 * ShortArrayPair built.
	 */
	public static void readDecalTable(DataInputStream s) throws Exception
	{
		short defs = s.readShort();

		MeshTable.meshDefs = new ShortArrayPair[defs];

		for (int i = 0; i < defs; i++)
		{
			short count = s.readShort();

			if (count != 0)
			{
				MeshTable.meshDefs[i] = new ShortArrayPair(count);

				for (int c = 0; c < MeshTable.meshDefs[i].indices.length; c++)
				{
					MeshTable.meshDefs[i].entries[c] = s.readShort();
					MeshTable.meshDefs[i].indices[c] = s.readShort();
				}
			}
		}
	}

	/**
	 * Reads an int N, then N (mode, target) pairs into tables of N+1. The last slot is set to mode
	 * 5 and target -1, at the same position as the extra texture getModel appends. Example: N = 12
	 * fills 0–11 from the stream and sets 12.
	 */
	public static void readTextureModes(DataInputStream s) throws Exception
	{
		TextureBank.textureModes = new int[s.readInt() + 1];
		TextureBank.textureTargets = new int[TextureBank.textureModes.length];

		if (TextureBank.textureModes.length != TextureBank.textures.length)
		{
		}

		int i = 0;

		while (i < (TextureBank.textureModes.length - 1))
		{
			TextureBank.textureModes[i] = s.readInt();
			TextureBank.textureTargets[i] = s.readInt();

			i++;
		}

		TextureBank.textureModes[i] = 5;
		TextureBank.textureTargets[i] = -1;
	}

	private static Actor readEntity(DataInputStream s) throws Exception
	{
		// The int type picks the subclass, and any value not listed becomes a Pawn. All types then
		// share the same field layout.
		int entityType = s.readInt();

		Actor entity = null;

		switch (entityType)
		{
		case 2:
			entity = new SpawnPoint();
			break;

		case 5:
			entity = new Door();
			break;

		case 19:
			entity = new AmmoPickup();
			break;

		case 18:
			entity = new MissilePickup();
			break;

		case 32:
			entity = new PipeProp();
			break;

		case 26:
			entity = new Spinner();
			break;

		case 31:
			entity = new OrganicProp();
			break;

		case 30:
			entity = new GridProp();
			break;

		case 28:
			entity = new Shield100Pickup();
			break;

		case 29:
			entity = new Tram();
			break;

		case 24:
			entity = new Teleporter();
			break;

		case 25:
			entity = new Launcher();
			break;

		case 27:
			entity = new Shield50Pickup();
			break;

		case 8:
			entity = new Health25Pickup();
			break;

		case 17:
			entity = new GroupEntity();
			break;

		case 7:
			entity = new Health10Pickup();
			break;

		default:
			entity = new Pawn();
			break;
		}

		entity.transform.position.components[0] = s.readFloat();
		entity.transform.position.components[1] = s.readFloat();
		entity.transform.position.components[2] = s.readFloat();

		entity.position.components[0] = s.readFloat();
		entity.position.components[1] = s.readFloat();
		entity.position.components[2] = s.readFloat();

		entity.collisionFlags = s.readInt();
		entity.state = s.readInt();
		entity.hitCount = s.readInt();
		entity.groupId = s.readInt();

		int tmpInt1 = s.readInt();
		int tmpInt2 = s.readInt();

		// Only when the first int is not -1 do six bound floats follow. The Frame is registered,
		// and frameTime takes its index in ItemRegistry.items, or -1 if indexOf does not find it.
		if (tmpInt1 != -1)
		{
			entity.attachment = new Frame(tmpInt1, tmpInt2);

			entity.attachment.matrix.min.components[0] = (int) (s.readFloat() * 65536.0F);
			entity.attachment.matrix.min.components[1] = (int) (s.readFloat() * 65536.0F);
			entity.attachment.matrix.min.components[2] = (int) (s.readFloat() * 65536.0F);

			entity.attachment.matrix.max.components[0] = (int) (s.readFloat() * 65536.0F);
			entity.attachment.matrix.max.components[1] = (int) (s.readFloat() * 65536.0F);
			entity.attachment.matrix.max.components[2] = (int) (s.readFloat() * 65536.0F);

			ItemRegistry.register(entity.attachment);

			entity.attachment.frameTime = ItemRegistry.items.indexOf(entity.attachment);
		}
		else
		{
			entity.attachment = null;
		}

		return entity;
	}

	/**
	 * Returns false if the ".geo" resource is missing or any read fails, including a truncated
	 * stream. The collision, scene and entity objects may then be left partly filled.
	 */
	public static boolean loadLevel(int levelIndex, SlideSolver collision, ZoneTree scene, Mover entities)
	{
		// The class is cached in loaderClass on first use, and a value already set there is used
		// instead.
		Class cls = (loaderClass != null) ? loaderClass : (loaderClass = LevelLoader.class);

		try
		{
			InputStream stream = cls.getResourceAsStream(modelPaths[levelIndex] + ".geo");

			if (stream == null)
			{
				return false;
			}

			DataInputStream data = new DataInputStream(stream);

			// Exactly two layers are read. Layer 0 has its origin at zero and layer 1 at (16, 32,
			// 16) in 16.16, that is (1048576, 2097152, 1048576).
			collision.layers = new CollisionLayer[2];

			for (int i = 0; i < collision.layers.length; i++)
			{
				collision.layers[i] = new CollisionLayer();

				if (i == 0)
				{
					collision.layers[i].origin.setAll(0);
				}

				if (i == 1)
				{
					collision.layers[i].origin.components[0] = 16 << 16;
					collision.layers[i].origin.components[1] = 32 << 16;
					collision.layers[i].origin.components[2] = 16 << 16;
				}

				readGeometry(collision.layers[i], data);
			}

			System.gc();

			entities.actors = new Actor[data.readInt()];

			for (int i = 0; i < entities.actors.length; i++)
			{
				entities.actors[i] = readEntity(data);
			}

			entities.points = new Vector3[data.readInt()];

			for (int i = 0; i < entities.points.length; i++)
			{
				entities.points[i] = new Vector3();

				entities.points[i].components[0] = data.readFloat();
				entities.points[i].components[1] = data.readFloat();
				entities.points[i].components[2] = data.readFloat();
			}

			// The zone tree is read before the region tree; the stream carries them in this order.
			scene.zoneRoot = new TreeNode();
			readNode(scene.zoneRoot, data);

			scene.regionRoot = new TreeNode();
			readNode(scene.regionRoot, data);

			scene.zoneEntries = new MeshData[data.readInt()];

			// upVector is set here because the tangent loop below depends on it.
			upVector.set(0.0F, 1.0F, 0.0F);

			for (int i = 0; i < scene.zoneEntries.length; i++)
			{
				// Each entry holds an int passed to MeshData, then a min float triple, then an (x,
				// y, z, int) record for each element of its vertices array.
				scene.zoneEntries[i] = new MeshData(data.readInt());

				scene.zoneEntries[i].min.components[0] = data.readFloat();
				scene.zoneEntries[i].min.components[1] = data.readFloat();
				scene.zoneEntries[i].min.components[2] = data.readFloat();

				for (int k = 0; k < scene.zoneEntries[i].vertices.length; k++)
				{
					scene.zoneEntries[i].vertices[k].components[0] = data.readFloat();
					scene.zoneEntries[i].vertices[k].components[1] = data.readFloat();
					scene.zoneEntries[i].vertices[k].components[2] = data.readFloat();

					scene.zoneEntries[i].indices[k] = data.readInt();
				}

				scene.zoneEntries[i].max.set(0.0F, 0.0F, 0.0F);

				// For each edge k to k+1, with the last wrapping to the first, the tangent is the
				// edge with y dropped and then normalised. The normal is the cross of up and that
				// tangent, and the binormal holds the edge midpoint. Example: (0,0,0) to (2,5,0)
				// gives tangent (1,0,0) and midpoint (1,2.5,0). max gathers the vertex sum.
				for (int k = 0; k < scene.zoneEntries[i].vertices.length; k++)
				{
					scratch.copy(scene.zoneEntries[i].vertices[((k + 1) % scene.zoneEntries[i].vertices.length)]);
					scratch.subtract(scene.zoneEntries[i].vertices[k]);
					scratch.components[1] = 0.0F;
					scratch.normalize(1.0F);

					scene.zoneEntries[i].tangents[k].copy(scratch);

					scene.zoneEntries[i].normals[k].cross(upVector, scratch);
					scene.zoneEntries[i].normals[k].normalize(1.0F);

					scene.zoneEntries[i].binormals[k].copy(scene.zoneEntries[i].vertices[k]);
					scene.zoneEntries[i].binormals[k]
							.add(scene.zoneEntries[i].vertices[((k + 1) % scene.zoneEntries[i].vertices.length)]);
					scene.zoneEntries[i].binormals[k].scale(0.5F);

					scene.zoneEntries[i].max.add(scene.zoneEntries[i].vertices[k]);
				}

				// max becomes the vertex average raised by 1 in y. Example: three vertices summing
				// to (3,6,9) give (1,2,3), then (1,3,3).
				scene.zoneEntries[i].max.divide(scene.zoneEntries[i].vertices.length);
				scene.zoneEntries[i].max.components[1] = (scene.zoneEntries[i].max.components[1] + 1);
			}

			// Runs after every entry exists, because each entry reads a (flags, data) byte pair
			// for every entry, n×n in all. A byte count of offset vectors follows, and 0 leaves
			// offsets null.
			for (int i = 0; i < scene.zoneEntries.length; i++)
			{
				scene.zoneEntries[i].flags = new byte[scene.zoneEntries.length];
				scene.zoneEntries[i].data = new byte[scene.zoneEntries.length];

				for (int k = 0; k < scene.zoneEntries.length; k++)
				{
					scene.zoneEntries[i].flags[k] = data.readByte();
					scene.zoneEntries[i].data[k] = data.readByte();
				}

				byte count = data.readByte();

				if (count == 0)
				{
					scene.zoneEntries[i].offsets = null;
				}
				else
				{
					scene.zoneEntries[i].offsets = new Vector3[count];

					for (int c = 0; c < scene.zoneEntries[i].offsets.length; c++)
					{
						scene.zoneEntries[i].offsets[c] = new Vector3();

						scene.zoneEntries[i].offsets[c].components[0] = data.readFloat();
						scene.zoneEntries[i].offsets[c].components[1] = data.readFloat();
						scene.zoneEntries[i].offsets[c].components[2] = data.readFloat();
					}
				}
			}

			// The stream is closed only on success; an exception skips this close.
			data.close();

			data = null;
			stream = null;

			System.gc();
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns the cached scene, or null on any failure. A missing ".di" resource gives a null
	 * stream, so the first read throws and is caught. A failed model load makes getModel throw on
	 * the null slot.
	 */
	public static LevelScene loadScene(int levelIndex)
	{
		Class cls = (loaderClass != null) ? loaderClass : (loaderClass = LevelLoader.class);

		try
		{
			getModel(levelIndex);

			System.gc();

			InputStream stream = cls.getResourceAsStream(modelPaths[levelIndex] + ".di");
			DataInputStream data = new DataInputStream(stream);

			// Texture modes are read before the decal table, matching the stream layout.
			readTextureModes(data);

			readDecalTable(data);

			data.close();

			data = null;
			stream = null;

			// Runs after getModel, which guarantees models[levelIndex] is loaded.
			MeshTable.assign(models[levelIndex].decalMeshes);

			TextureBank.resolveTextures(models[levelIndex].meshes);
			TextureBank.applyTextureOverrides(models[levelIndex].meshes);

			System.gc();
		}
		catch (Exception e)
		{
			return null;
		}

		return (models[levelIndex]);
	}

	/**
	 * Scene cache indexed like modelPaths, allocated by reset.
	 */
	private static LevelScene[] models;

	/**
	 * Base resource names indexed by level, to which ".geo", ".m3g", ".dec" and ".di" are
	 * appended.
	 */
	public static String[] modelPaths = { "/d0", "/d1", "/d2", "/d3", "/d4", "/d5" };

	/**
	 * Shared temporary for the edge direction in loadLevel; static, so concurrent loads would
	 * share it.
	 */
	private static Vector3 scratch = new Vector3();
	private static Vector3 spare = new Vector3();
	private static Vector3 upVector = new Vector3();

	public static Class loaderClass;

	/**
	 * Converts the checked ClassNotFoundException into a NoClassDefFoundError that carries the
	 * same message.
	 */
	public static Class classForName(String s)
	{
		try
		{
			return (Class.forName(s));
		}
		catch (ClassNotFoundException localClassNotFoundException)
		{
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		}
	}
}
