/*
 * Loads and pools the effect models listed in resourcePaths. loadModel reads a resource's two
 * leading ints and its M3G payload into a MeshRange and caches it by model id; initialize preloads
 * every path and creates one instance pool per path. acquire hands out a pooled MultiMeshNode or
 * builds a new one. release hides a node's meshes and returns it to the pool named by its
 * startIndex. initialize must run before acquire, release or clear, because it creates the arrays
 * and pools they use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;

public class ModelCache {
	public static MeshRange[] models;
	/**
	 * Number of filled slots in models and modelIds; slots are filled in load order, not by id.
	 */
	public static int count;
	/**
	 * Parallel to models, giving the id of each loaded slot; -1 marks a slot not yet filled.
	 */
	public static int[] modelIds;
	public static Vector[] instancePools;
	public static String[] resourcePaths;
	public static Class cls;

	static {
		resourcePaths = (new String[] { "/blood.bbx", "/gunhit.bbx",
				"/electric.bbx", "/muzzle.bbx", "/beamshade.bbx",
				"/shadow.bbx", "/cloak.bbx", "/smoke.bbx", "/fade.bbx",
				"/explosion.bbx", "/shiny.bbx" });
	}

	private ModelCache() {
	}

	public static void initialize() {
		ModelCache.count = 0;
		ModelCache.models = new MeshRange[ModelCache.resourcePaths.length];
		ModelCache.modelIds = new int[ModelCache.resourcePaths.length];
		for (int i = 0; i < ModelCache.resourcePaths.length; i++) {
			ModelCache.modelIds[i] = -1;
		}
		for (int i = 0; i < ModelCache.resourcePaths.length; i++) {
			ModelCache.loadModel(i);
		}
		ModelCache.instancePools = new Vector[ModelCache.resourcePaths.length];
		for (int i = 0; i < ModelCache.resourcePaths.length; i++) {
			ModelCache.instancePools[i] = new Vector();
		}
	}

	/**
	 * Searches the filled slots first and returns the cached range on a hit. On a miss it loads
	 * into slot count and returns null if the resource is absent or anything throws, including an
	 * id outside resourcePaths. A failed load does not advance count, so the next load reuses that
	 * slot.
	 */
	public static synchronized MeshRange loadModel(int modelId) {
		for (int i = 0; i < ModelCache.count; i++) {
			if (ModelCache.modelIds[i] == modelId)
				return ModelCache.models[i];
		}
		try {
			InputStream raw = (ModelCache.cls != null ? ModelCache.cls
					: (ModelCache.cls = ModelCache.class))
					.getResourceAsStream(ModelCache.resourcePaths[modelId]);
			if (raw == null)
				return null;
			DataInputStream in = new DataInputStream(raw);
			ModelCache.models[ModelCache.count] = new MeshRange();
			// startIndex holds the model id, which release uses to pick the pool.
			ModelCache.models[ModelCache.count].startIndex = modelId;
			ModelCache.models[ModelCache.count].count = in.readInt();
			ModelCache.models[ModelCache.count].scale = in
					.readInt();
			byte[] data = ModelCache.readRest(in);
			in.close();
			raw = null;
			in = null;
			// Every root object is cast to Mesh, so a file with any other root object fails the
			// cast and the load returns null.
			Object3D[] loaded = Loader.load(data, 0);
			data = null;
			ModelCache.models[ModelCache.count].meshes = new Mesh[loaded.length];
			for (int i = 0; i < ModelCache.models[ModelCache.count].meshes.length; i++) {
				ModelCache.models[ModelCache.count].meshes[i] = (Mesh) loaded[i];
			}
			ModelCache.modelIds[ModelCache.count] = modelId;
			loaded = null;
			System.gc();
		} catch (Exception e) {
			return null;
		}
		// Post-increment returns the slot just filled, then advances count.
		return ModelCache.models[ModelCache.count++];
	}

	/* the stream's bytes to its end: available() need not count them all */
	public static byte[] readRest(InputStream in) throws IOException {
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
			rest.write(chunk, 0, n);
		}
		return rest.toByteArray();
	}

	/**
	 * Reuses the most recently released node (last in, first out) when the pool has one; either
	 * way the node is added to the scene before it is returned.
	 */
	public static MultiMeshNode acquire(int modelId) {
		MeshRange model = ModelCache.loadModel(modelId);
		if (model == null)
			return null;
		if (ModelCache.instancePools[modelId].size() == 0) {
			MultiMeshNode node = new MultiMeshNode(model);
			node.addToScene();
			return node;
		}
		MultiMeshNode node = (MultiMeshNode) ModelCache.instancePools[modelId]
				.elementAt(ModelCache.instancePools[modelId].size() - 1);
		ModelCache.instancePools[modelId]
				.setSize(ModelCache.instancePools[modelId].size() - 1);
		node.addToScene();
		return node;
	}

	/**
	 * Rendering is switched off on every mesh before the node leaves the scene and goes back to
	 * its model's pool.
	 */
	public static void release(MultiMeshNode node) {
		for (int i = 0; i < node.meshes.length; i++) {
			node.meshes[i].setRenderingEnable(false);
		}
		node.removeFromScene();
		ModelCache.instancePools[node.startIndex].addElement(node);
	}

	/**
	 * Only pooled nodes are stripped of their group's children; nodes currently handed out are
	 * left alone.
	 */
	public static void clear() {
		for (int i = 0; i < ModelCache.instancePools.length; i++) {
			for (int j = 0; j < ModelCache.instancePools[i].size(); j++) {
				MultiMeshNode node = (MultiMeshNode) ModelCache.instancePools[i]
						.elementAt(j);
				while (node.group.getChildCount() != 0) {
					node.group.removeChild(node.group.getChild(0));
				}
			}
			ModelCache.instancePools[i].setSize(0);
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	public static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
