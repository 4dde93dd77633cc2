/*
 * Holds a model's shared data in public fields: parts, vectors, origin, scale, bounding box,
 * meshes, morphing meshes and their weights.
 */
package unnamed;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.MorphingMesh;

public class ModelData
{
	public int x;
	public int y;
	public int z;
	public int count;
	public Box[] parts;
	public Vector3[][] vectors;
	public Vector3 origin;
	public float scale;
	public BoundingBox cache;
	public Mesh[][] meshes;
	public MorphingMesh[][][] morphMeshes;
	public float[][][] weights;

	public ModelData()
	{
	}
}
