/*
 * Holds a model's shared data in public fields: parts, vectors, origin, scale, bounding box,
 * meshes, morphing meshes and their weights.
 */
package unnamed;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.MorphingMesh;

public class ModelData
{
	public int modelId;
	public int columns;
	public int rows;
	public int boxCount;
	public Box[] boxes;
	public Vector3[][] points;
	public Vector3 offset;
	public float scale;
	public BoundingBox bounds;
	public Mesh[][] meshes;
	public MorphingMesh[][][] morphMeshes;
	public float[][][] morphWeights;

	public ModelData()
	{
	}
}
