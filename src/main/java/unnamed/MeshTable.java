/*
 * Splits one flat mesh array into one row per definition, each row as long as that definition's
 * indices array, taken in order.
 */
package unnamed;

import javax.microedition.m3g.Mesh;

public class MeshTable {
    public static Mesh [][] meshes;
    public static ShortArrayPair[] meshDefs;

    private MeshTable() {
    }

    public static void assign(Mesh [] mo) {
        int k = 0;

        // meshDefs must be set first, and mo must hold at least the total index count.
        meshes = new Mesh[meshDefs.length][];
        for (int i = 0; i < meshDefs.length; i++) {
            meshes[i] = new Mesh[meshDefs[i].indices.length];
            for (int j = 0; j < meshDefs[i].indices.length; j++) {
                meshes[i][j] = mo[k++];
            }
        }
    }
}
