/* Build tool, not part of the game: writes the maps d0.geo ... d5.geo that LevelLoader.loadLevel reads (collision, entities,
   jump targets, zones). All six are the same plain room: x from -W to W, floor y = 0, ceiling y = H, z from -D to D, cut
   at z = 0 into a south and a north box joined by an open portal. All data is big-endian (DataOutputStream). */
package resgen;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MapGenerator {
    static final int W = 512;
    static final int H = 256;
    static final int D = 1088;
    /* half size of a player (x, y, z): collision layer 1 is the room shrunk by it and holds the player's centre */
    static final int[][] INSET = { { 0, 0, 0 }, { 16, 32, 16 } };
    /* axis codes of a sector's faces in order (see facePoint); the floor is face and link 0, as the decal defs in dN.di
       name it */
    static final int[] FACES = { 2, 3, 0, 1, 4, 5 };
    /* link target that means a solid wall */
    static final int WALL = 32767;

    public static void writeMaps(File dir) throws IOException {
        for (int n = 0; n < 6; n++) {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "d" + n + ".geo")));
            writeLayer(out, INSET[0]); // layer 0: points (projectiles, pickups, line of sight)
            writeLayer(out, INSET[1]); // layer 1: the centres of players
            writeEntities(out);
            // jump target of the launcher (its state is the index)
            out.writeInt(1);
            writeVec(out, 416, 96, -256);
            // light map tree: one leaf with one region over the whole room (x, from y, z, u, v, light map texture 0)
            writeVec(out, 0, 0, 0);
            writeVec(out, 0, 0, 0);
            out.writeByte(0);
            out.writeInt(1);
            writeFloats(out, new float[] { 0, -1024, 0, 0, 0 });
            out.writeInt(0);
            out.writeInt(0);
            // zone tree: split at z = 0 (normal +z); the z < 0 side is read first and holds zone 0
            writeVec(out, 0, 0, 0);
            writeVec(out, 0, 0, 1);
            out.writeByte(3);
            writeZoneLeaf(out, 0);
            writeZoneLeaf(out, 1);
            writeZones(out);
            out.close();
        }
    }

    /* one collision layer: the plane points and normals that links index, then the two boxes */
    static void writeLayer(DataOutputStream out, int[] inset) throws IOException {
        int[][][] box = { sectorBox(0, inset), sectorBox(1, inset) };
        out.writeInt(12); // points: sector s, face i at s * 6 + i
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 6; i++) {
                writeFloats(out, facePoint(box[s], FACES[i]));
            }
        }
        out.writeInt(12); // normals, same order
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 6; i++) {
                writeFloats(out, faceNormal(FACES[i]));
            }
        }
        out.writeInt(2);
        for (int s = 0; s < 2; s++) {
            writeSector(out, s, box[s]);
        }
    }

    /* min and max corner of sector s (0 south, 1 north) in whole units */
    static int[][] sectorBox(int s, int[] inset) {
        int[] min = { -W + inset[0], inset[1], s == 0 ? -D + inset[2] : 0 };
        int[] max = { W - inset[0], H - inset[1], s == 0 ? 0 : D - inset[2] };
        return new int[][] { min, max };
    }

    /* Face code f is the axis-aligned plane: axis f / 2, an even f is the min side (inward normal +axis), an odd f the
       max side (inward normal -axis). Its point lies in the middle of the face. */
    static float[] facePoint(int[][] box, int f) {
        float[] p = new float[3];
        for (int i = 0; i < 3; i++) {
            p[i] = (box[0][i] + box[1][i]) / 2.0f;
        }
        p[f / 2] = box[f % 2][f / 2];
        return p;
    }

    static float[] faceNormal(int f) {
        float[] n = new float[3];
        n[f / 2] = f % 2 == 0 ? 1 : -1;
        return n;
    }

    /* the face rectangle as the axis-aligned checks read it: min and max along the two other axes, (axis + 1) % 3 first */
    static void writeFaceBounds(DataOutputStream out, int[][] box, int f) throws IOException {
        int a = (f / 2 + 1) % 3;
        int b = (f / 2 + 2) % 3;
        out.writeFloat(box[0][a]);
        out.writeFloat(box[0][b]);
        out.writeFloat(box[1][a]);
        out.writeFloat(box[1][b]);
    }

    /* One convex sector with six faces and one link per face: face and link i have axis code FACES[i]. The link on the
       face z = 0 is the portal to the other sector, the rest are walls. */
    static void writeSector(DataOutputStream out, int s, int[][] box) throws IOException {
        int portal = s == 0 ? 5 : 4;
        out.writeShort(6);
        for (int i = 0; i < 6; i++) {
            writeFloats(out, facePoint(box, FACES[i])); // plane point
            writeFloats(out, faceNormal(FACES[i])); // inward normal
        }
        for (int i = 0; i < 6; i++) {
            out.writeShort(0); // no edge planes: the face is axis-aligned
            out.writeByte(FACES[i]); // axis code
            writeFaceBounds(out, box, FACES[i]);
            out.writeShort(1); // the links on this face: link i
            out.writeShort(i);
        }
        out.writeInt(6); // links
        for (int k = 0; k < 3; k++) {
            out.writeInt(box[0][k]);
        }
        for (int k = 0; k < 3; k++) {
            out.writeInt(box[1][k]);
        }
        for (int i = 0; i < 6; i++) {
            out.writeInt(1); // one (point, normal) pair: the link's own plane, where decals lie
            out.writeShort(FACES[i] == portal ? 1 - s : WALL); // neighbouring sector
            writeFloats(out, faceNormal(FACES[i])); // the normal a mover slides along when it hits this wall
            out.writeShort(s * 6 + i);
            out.writeShort(s * 6 + i);
            out.writeByte(FACES[i]); // axis code
            writeFaceBounds(out, box, FACES[i]);
        }
        // the sectors whose actors are drawn from here, then the level meshes drawn here: both sectors, meshes 0 and 1
        for (int k = 0; k < 2; k++) {
            out.writeShort(2);
            out.writeShort(0);
            out.writeShort(1);
        }
    }

    static void writeEntities(DataOutputStream out) throws IOException {
        float pi = (float) Math.PI;
        out.writeInt(18);
        // spawn points, facing into the room (yaw 0 looks along +z)
        writeEntity(out, 2, 0, 40, -896, 0, 0, 0, 0, -1, null);
        writeEntity(out, 2, 0, 40, 896, pi, 0, 0, 0, -1, null);
        // pickups: ammo 1 and 2, health 10 and 25, energy 50 and 100, lying on the floor
        writeEntity(out, 18, -192, 16, -512, 0, 0, 0, 0, -1, null);
        writeEntity(out, 19, 192, 16, 512, 0, 0, 0, 0, -1, null);
        writeEntity(out, 7, 192, 16, -256, 0, 0, 0, 0, -1, null);
        writeEntity(out, 8, -192, 16, 256, 0, 0, 0, 0, -1, null);
        writeEntity(out, 27, 0, 16, -640, 0, 0, 0, 0, -1, null);
        writeEntity(out, 28, 0, 16, 640, 0, 0, 0, 0, -1, null);
        // door: no key, slides along +x by its width when touched (collision flags 0, group -1); drawn as level mesh 2
        writeEntity(out, 5, -416, 32, 640, 0, 0, 0, -1, 2, new float[] { -32, -32, -4, 32, 32, 4 });
        // teleporter pair (frame count 1 names the pair); a unit leaves the other one along its yaw
        writeEntity(out, 24, -416, 34, -960, 0, 0, 0, 1, -1, null);
        writeEntity(out, 24, 416, 34, 960, pi, 0, 0, 1, -1, null);
        // jump pad, aimed at jump target 0
        writeEntity(out, 25, 416, 32, -640, 0, 0, 0, 0, -1, null);
        // tram: runs 2048 units along +z from here
        writeEntity(out, 29, -288, 8, -1040, 0, 0, 0, 0, -1, null);
        // scenery: fan, organic, grid, pipe, and a group showing level mesh 3
        writeEntity(out, 26, 448, 16, 0, 0, 0, 0, 0, -1, null);
        writeEntity(out, 31, -448, 8, 0, 0, 0, 0, 0, -1, null);
        writeEntity(out, 30, 0, 8, 0, 0, 0, 0, 0, -1, null);
        writeEntity(out, 32, -448, 128, 1040, 0, 0, 0, 0, -1, null);
        writeEntity(out, 17, 0, 128, 1040, 0, 0, 0, 0, 3, new float[] { -16, -16, -16, 16, 16, 16 });
    }

    /* type, position, angles (0, yaw, 0), collision flags, state, hit count 0, frame count, then a and b: with a box, a is
       the first level mesh the entity shows and b the count (1), followed by the box (min xyz, max xyz around the
       position); without one, a = -1 */
    static void writeEntity(DataOutputStream out, int type, float x, float y, float z, float yaw, int collisionFlags, int state,
            int groupId, int mesh, float[] box) throws IOException {
        out.writeInt(type);
        writeVec(out, x, y, z);
        writeVec(out, 0, yaw, 0);
        out.writeInt(collisionFlags);
        out.writeInt(state);
        out.writeInt(0); // hit count
        out.writeInt(groupId);
        if (box == null) {
            out.writeInt(-1);
            out.writeInt(0);
        } else {
            out.writeInt(mesh);
            out.writeInt(1);
            writeFloats(out, box);
        }
    }

    /* leaf of the zone tree: no light map regions, one zone from y = -32 up */
    static void writeZoneLeaf(DataOutputStream out, int zone) throws IOException {
        writeVec(out, 0, 0, 0);
        writeVec(out, 0, 0, 0);
        out.writeByte(0);
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(zone);
        out.writeFloat(-32);
    }

    /* Two floor zones, the south and north halves of the area a player's centre can reach. Corner k starts edge k; the
       int after it is the zone across that edge (-1 for a wall). Edge 1 of each is the shared line z = 0. */
    static void writeZones(DataOutputStream out) throws IOException {
        int x = W - INSET[1][0];
        int z = D - INSET[1][2];
        int[][][] corners = { { { x, -z }, { x, 0 }, { -x, 0 }, { -x, -z } }, { { -x, z }, { -x, 0 }, { x, 0 }, { x, z } } };
        out.writeInt(2);
        for (int i = 0; i < 2; i++) {
            out.writeInt(4);
            writeVec(out, -x, 0, i == 0 ? -z : 0); // lowest corner
            for (int k = 0; k < 4; k++) {
                writeVec(out, corners[i][k][0], 0, corners[i][k][1]);
                out.writeInt(k == 1 ? 1 - i : -1);
            }
        }
        // per zone, for every zone: cost, then the next hop (an edge index, or corner count + portal index); to the other
        // zone both are 1: cost 1 through edge 1. No portals.
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < 2; k++) {
                out.writeByte(i == k ? 0 : 1);
                out.writeByte(i == k ? 0 : 1);
            }
            out.writeByte(0);
        }
    }

    static void writeVec(DataOutputStream out, float x, float y, float z) throws IOException {
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(z);
    }

    static void writeFloats(DataOutputStream out, float[] v) throws IOException {
        for (int i = 0; i < v.length; i++) {
            out.writeFloat(v[i]);
        }
    }
}
