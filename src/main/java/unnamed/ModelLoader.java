/*
 * Loads models by index from packaged resources and caches them in parallel arrays: models,
 * modelIds and loadedCount. getModel first scans the cache. On a miss it reads a binary header (a
 * points grid, boxes with per-frame counts, an offset, a scale, and bounds), then hands the
 * remaining bytes to the M3G Loader. In the loaded World, child 0 holds the plain meshes and child
 * 1 holds the morphing meshes. loadAll has to run first, since it allocates the arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.MorphingMesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public class ModelLoader {
    /**
     * The index is the model id passed to getModel; for example, getModel(7) loads /nanobug10.md3.
     */
    public static String[] modelPaths = {
            "/hwguy.md3", "/hwguy_vwep.md3", "/shredder.md3", "/shredder_vwep.md3", "/grunt.md3", "/grunt_vwep.md3", "/puppyzap.md3", "/nanobug10.md3", "/nanobug25.md3", "/bigfan.md3",
            "/missile.md3", "/explosion.md3", "/rod.md3", "/gren.md3", "/shield50.md3", "/shield100.md3", "/ammo1.md3", "/ammo2.md3", "/tram.md3", "/organic.md3",
            "/grid.md3", "/pipe.md3"
    };
    /**
     * One entry per path, in the same order; both arrays hold 22 entries.
     */
    public static boolean[] modelFlags = {
            true, true, true, true, true, true, false, false, false, false,
            false, false, false, false, false, false, false, false, false, true,
            false, false
    };
    /**
     * Number of filled cache slots, which is also the next slot a load writes to.
     */
    public static int loadedCount;
    public static ModelData[] models;
    /**
     * Model id held in each cache slot, or -1 if the slot is unused.
     */
    public static int[] modelIds;
    /**
     * Set while a load is in progress and cleared on success or failure.
     */
    public static boolean loading;
    /**
     * Class whose getResourceAsStream resolves the paths; it is set to ModelLoader.class on first
     * use if still null.
     */
    public static Class ownerClass;

    private ModelLoader() {
    }

    /**
     * Resets the cache and sizes both arrays to the path count, then loads every id in order. If
     * all loads succeed, slot i holds id i; a failed load leaves no slot, so later ids shift down.
     */
    public static void loadAll() {
        loadedCount = 0;
        models = new ModelData[modelPaths.length];
        modelIds = new int[modelPaths.length];
        for (int i = 0; i < modelPaths.length; i++) modelIds[i] = -1;
        for (int i = 0; i < modelPaths.length; i++) getModel(i);
    }

    /**
     * Synchronized on the class, so concurrent callers load one at a time. Each id is loaded at
     * most once, so loadedCount never passes the array size. An unknown id, a missing resource, or
     * a call before loadAll throws inside the try and ends up returning null.
     */
    public static synchronized ModelData getModel(int modelId) {
        // Linear cache lookup over the filled slots only.
        for (int i = 0; i < loadedCount; i++)
            if (modelIds[i] == modelId) return models[i];
        if (loading) {}
        loading = true;
        try {
            InputStream resourceAsStream = (ownerClass == null ? (ownerClass = ModelLoader.class) : ownerClass).getResourceAsStream(ModelLoader.modelPaths[modelId]);
            DataInputStream stream = new DataInputStream(resourceAsStream);
            models[loadedCount] = new ModelData();
            models[loadedCount].modelId = modelId;
            // The header starts with two ints: columns, then rows.
            models[loadedCount].columns = stream.readInt();
            models[loadedCount].rows = stream.readInt();
            // Points are indexed [col][row] and read column by column, three floats each.
            models[loadedCount].points = new Vector3[models[loadedCount].columns][models[loadedCount].rows];
            for (int col = 0; col < models[loadedCount].columns; col++)
                for (int row = 0; row < models[loadedCount].rows; row++) {
                    models[loadedCount].points[col][row] = new Vector3();
                    models[loadedCount].points[col][row].components[0] = stream.readFloat();
                    models[loadedCount].points[col][row].components[1] = stream.readFloat();
                    models[loadedCount].points[col][row].components[2] = stream.readFloat();
                }
            // After the points come a box count, then for each box its width and height; height is
            // the number of per-frame entries.
            models[loadedCount].boxCount = stream.readInt();
            models[loadedCount].boxes = new Box[models[loadedCount].boxCount];
            for (int boxIndex = 0; boxIndex < models[loadedCount].boxCount; boxIndex++) {
                models[loadedCount].boxes[boxIndex] = new Box();
                models[loadedCount].boxes[boxIndex].width = stream.readInt();
                models[loadedCount].boxes[boxIndex].height = stream.readInt();
                models[loadedCount].boxes[boxIndex].outlines = new int[models[loadedCount].boxes[boxIndex].height];
                models[loadedCount].boxes[boxIndex].faces = new int[models[loadedCount].boxes[boxIndex].height];
                models[loadedCount].boxes[boxIndex].normals = new int[models[loadedCount].boxes[boxIndex].height];
                int offset = 0;
                // normals[k] holds the running total of faces before entry k, and depth holds the
                // grand total. Example: faces 3, 5, 2 give normals 0, 3, 8 and depth 10.
                for (int k = 0; k < models[loadedCount].boxes[boxIndex].height; k++) {
                    models[loadedCount].boxes[boxIndex].outlines[k] = stream.readInt();
                    models[loadedCount].boxes[boxIndex].faces[k] = stream.readInt();
                    models[loadedCount].boxes[boxIndex].normals[k] = offset;
                    offset += models[loadedCount].boxes[boxIndex].faces[k];
                }
                models[loadedCount].boxes[boxIndex].depth = offset;
            }
            models[loadedCount].offset = new Vector3();
            models[loadedCount].offset.components[0] = stream.readFloat();
            models[loadedCount].offset.components[1] = stream.readFloat();
            models[loadedCount].offset.components[2] = stream.readFloat();
            models[loadedCount].scale = stream.readFloat();
            models[loadedCount].bounds = new BoundingBox();
            // Bounds are stored as 16.16 fixed point: the float times 65536, truncated. Example:
            // 1.5 becomes 98304.
            models[loadedCount].bounds.min.components[0] = (int) (stream.readFloat() * 65536F);
            models[loadedCount].bounds.min.components[1] = (int) (stream.readFloat() * 65536F);
            models[loadedCount].bounds.min.components[2] = (int) (stream.readFloat() * 65536F);
            models[loadedCount].bounds.max.components[0] = (int) (stream.readFloat() * 65536F);
            models[loadedCount].bounds.max.components[1] = (int) (stream.readFloat() * 65536F);
            models[loadedCount].bounds.max.components[2] = (int) (stream.readFloat() * 65536F);
            byte[] bs = ModelCache.readRest(stream);
            stream.close();
            // The bytes from ModelCache.readRest are parsed by the M3G Loader from offset 0; the
            // first root object must be a World.
            Object3D[] objects = Loader.load(bs, 0);
            Group meshGroup = (Group)((World) objects[0]).getChild(0);
            // meshes is indexed [row][col], the reverse of points. Child index = row * columns +
            // col; with 4 columns, row 1 col 2 is child 6.
            models[loadedCount].meshes = new Mesh[models[loadedCount].rows][models[loadedCount].columns];
            for (int row = 0; row < models[loadedCount].rows; row++)
                for (int col = 0; col < models[loadedCount].columns; col++)
                    models[loadedCount].meshes[row][col] = (Mesh)meshGroup.getChild(row * models[loadedCount].columns + col);

            // Morphing meshes are taken in order box, then frame, then column, so child 1 must
            // hold the sum of all box heights times columns children.
            Group morphGroup = (Group)((World) objects[0]).getChild(1);
            int morphIndex = 0;
            models[loadedCount].morphMeshes = new MorphingMesh[models[loadedCount].boxCount][][];
            models[loadedCount].morphWeights = new float[models[loadedCount].boxCount][][];
            for (int boxIndex = 0; boxIndex < models[loadedCount].boxCount; boxIndex++) {
                models[loadedCount].morphWeights[boxIndex] = new float[models[loadedCount].boxes[boxIndex].height][models[loadedCount].columns];
                models[loadedCount].morphMeshes[boxIndex] = new MorphingMesh[models[loadedCount].boxes[boxIndex].height][models[loadedCount].columns];
                for (int frame = 0; frame < models[loadedCount].boxes[boxIndex].height; frame++)
                    for (int col = 0; col < models[loadedCount].columns; col++) {
                        // Every morph weight starts at 0.
                        models[loadedCount].morphWeights[boxIndex][frame][col] = 0.0F;
                        models[loadedCount].morphMeshes[boxIndex][frame][col] = (MorphingMesh)morphGroup.getChild(morphIndex++);
                    }

            }
            // The id is written only after the whole model has loaded. A failure leaves
            // loadedCount unchanged, and the half-filled slot is overwritten by the next load.
            modelIds[loadedCount] = modelId;
            System.gc();
        } catch (Exception e) {
            // loading is reset on failure too, so a later call can try again.
            loading = false;
            return null;
        }
        loading = false;
        // Returns the slot just filled, then advances loadedCount.
        return models[loadedCount++];
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the same message.
     */
    public static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }
}
