/* Build tool, not part of the game: writes the game's binary resources. The art is a blank placeholder (M3G files with
   one-triangle meshes and 1x1 white textures, a black loading picture, silent sounds); the data headers (.bbx, .md3, .di,
   atan.tbl) hold the shapes and values the game code reads. Usage: java resgen.ResourceGenerator [dir], default
   src/main/resources. The .geo maps come from MapGenerator. */
package resgen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;

import javax.imageio.ImageIO;

public class ResourceGenerator {
    static final String[] BBX = { "blood", "gunhit", "electric", "muzzle", "beamshade", "shadow", "cloak", "smoke", "fade",
            "explosion", "shiny" };
    /* lifetime in ms (also the flip-book time base), uniform scale, mesh (frame) count */
    static final int[][] BBX_DATA = { { 500, 8, 4 }, { 300, 8, 3 }, { 400, 8, 4 }, { 100, 8, 2 }, { 300, 8, 2 }, { 1000, 16, 1 },
            { 1000, 16, 1 }, { 800, 8, 4 }, { 500, 16, 2 }, { 600, 16, 4 }, { 1000, 16, 1 } };

    static final String[] MD3 = { "hwguy", "hwguy_vwep", "shredder", "shredder_vwep", "grunt", "grunt_vwep", "puppyzap",
            "nanobug10", "nanobug25", "bigfan", "missile", "explosion", "rod", "gren", "shield50", "shield100", "ammo1", "ammo2",
            "tram", "organic", "grid", "pipe" };
    /* half size of each model's bounds (x, y, z): player size for the classes, small for pickups and projectiles */
    static final int[][] MD3_HALF = { { 16, 32, 16 }, { 16, 32, 16 }, { 16, 32, 16 }, { 16, 32, 16 }, { 16, 32, 16 },
            { 16, 32, 16 }, { 8, 8, 8 }, { 8, 8, 8 }, { 8, 8, 8 }, { 16, 16, 16 }, { 2, 2, 2 }, { 8, 8, 8 }, { 2, 2, 2 }, { 2, 2, 2 },
            { 8, 8, 8 }, { 8, 8, 8 }, { 8, 8, 8 }, { 8, 8, 8 }, { 32, 8, 32 }, { 8, 8, 8 }, { 8, 8, 8 }, { 8, 8, 8 } };
    /* animation sequences: { animId, then (row, duration ms) per frame } */
    static final int[][] CLASS_ANIMS = { { 0, 0, 400, 0, 400 }, { 1, 1, 250, 1, 250 }, { 3, 2, 250, 2, 250 }, { 4, 3, 250, 3, 250 },
            { 9, 4, 500, 4, 500 } };
    static final int[][] STILL_ANIMS = { { 0, 0, 1000 } };
    static final int[][] TWO_FRAME_ANIMS = { { 0, 0, 500, 0, 500 } };
    static final int[][] EXPLOSION_ANIMS = { { 0, 0, 150, 0, 150, 0, 150, 0, 150 } };

    static final String[] SOUNDS = { "death1", "grunt_w_1", "grunt_w_2", "hw_w_1", "hw_w_2", "spy_w_1", "metalhit", "explosion",
            "shield_absorb_1" };

    /* level meshes per map: mesh 0 water, then walls (unit 0), each with a light map on unit 1; the last has no appearance */
    static final int LEVEL_MESHES = 4;
    /* .di: one (mode, target) per texture carrier (wall, water, overlay) and the decal defs' counts */
    static final int[][] TEXTURE_ANIMS = { { 0, -1 }, { 1, 2 }, { 1, -1 } };
    static final int[] DECAL_COUNTS = { 2, 1 };

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        writeInterface(dir);
        for (int i = 0; i < BBX.length; i++) {
            writeBbx(dir, i);
        }
        for (int i = 0; i < MD3.length; i++) {
            writeMd3(dir, i);
        }
        for (int i = 0; i < 6; i++) {
            writeLevel(dir, i);
        }
        ImageIO.write(new BufferedImage(208, 176, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "loading.png"));
        for (int i = 0; i < SOUNDS.length; i++) {
            writeWav(dir, SOUNDS[i]);
        }
        DataOutputStream out = open(dir, "atan.tbl");
        for (int i = 0; i < 8192; i++) {
            out.writeFloat((float) Math.atan(i / 8192.0));
        }
        out.close();
        MapGenerator.writeMaps(dir);
    }

    static DataOutputStream open(File dir, String name) throws IOException {
        return new DataOutputStream(new FileOutputStream(new File(dir, name)));
    }

    /* 139 HUD, font and menu meshes in index order; 111 (menu background) is textured */
    static void writeInterface(File dir) throws IOException {
        M3g m = new M3g();
        int texture = m.texture(m.image());
        int[] appearances = new int[139];
        for (int i = 0; i < appearances.length; i++) {
            appearances[i] = m.appearance(0, i == 111 ? texture : 0, 0);
        }
        for (int i = 0; i < appearances.length; i++) {
            m.mesh(appearances[i], false);
        }
        m.save(new File(dir, "interface.m3g"));
    }

    /* int lifetime, int scale, then the flip-book frames as root meshes, each textured with a compositing mode */
    static void writeBbx(File dir, int id) throws IOException {
        M3g m = new M3g();
        int texture = m.texture(m.image());
        int mode = m.compositingMode();
        int[] appearances = new int[BBX_DATA[id][2]];
        for (int i = 0; i < appearances.length; i++) {
            appearances[i] = m.appearance(mode, texture, 0);
        }
        for (int i = 0; i < appearances.length; i++) {
            m.mesh(appearances[i], false);
        }
        DataOutputStream out = open(dir, BBX[id] + ".bbx");
        out.writeInt(BBX_DATA[id][0]);
        out.writeInt(BBX_DATA[id][1]);
        out.write(m.bytes());
        out.close();
    }

    /* header (columns, rows, points, sequences, offset, scale, bounds), then a World holding a Group of rows x columns
       meshes and a Group of (sum of frame counts) x columns morphing meshes (ModelLoader reads them for every model) */
    static void writeMd3(File dir, int id) throws IOException {
        int[][] anims = id <= 5 ? CLASS_ANIMS : id == 19 ? TWO_FRAME_ANIMS : id == 11 ? EXPLOSION_ANIMS : STILL_ANIMS;
        int columns = 1;
        int rows = 0;
        int frames = 0;
        for (int i = 0; i < anims.length; i++) {
            for (int k = 1; k < anims[i].length; k += 2) {
                rows = Math.max(rows, anims[i][k] + 1);
                frames++;
            }
        }
        DataOutputStream out = open(dir, MD3[id] + ".md3");
        out.writeInt(columns);
        out.writeInt(rows);
        for (int i = 0; i < columns * rows * 3; i++) {
            out.writeFloat(0);
        }
        out.writeInt(anims.length);
        for (int i = 0; i < anims.length; i++) {
            out.writeInt(anims[i][0]);
            out.writeInt(anims[i].length / 2);
            for (int k = 1; k < anims[i].length; k++) {
                out.writeInt(anims[i][k]);
            }
        }
        out.writeFloat(0);
        out.writeFloat(0);
        out.writeFloat(0);
        out.writeFloat(1);
        for (int i = 0; i < 6; i++) {
            out.writeFloat(i < 3 ? -MD3_HALF[id][i] : MD3_HALF[id][i - 3]);
        }
        M3g m = new M3g();
        int texture = m.texture(m.image());
        int mode = m.compositingMode();
        int[] meshes = new int[rows * columns];
        for (int i = 0; i < meshes.length; i++) {
            meshes[i] = m.mesh(m.appearance(mode, texture, 0), false);
        }
        int[] morphs = new int[frames * columns];
        for (int i = 0; i < morphs.length; i++) {
            morphs[i] = m.mesh(m.appearance(mode, texture, 0), true);
        }
        m.world(new int[] { m.group(meshes), m.group(morphs) });
        out.write(m.bytes());
        out.close();
    }

    /* dN.m3g: level meshes, then one texture carrier per .di entry; dN.dec: the decal meshes; dN.di: texture animation
       table and decal defs. Level textures and carriers share their Image2D so TextureBank can match them. */
    static void writeLevel(File dir, int n) throws IOException {
        M3g m = new M3g();
        int[] images = new int[TEXTURE_ANIMS.length];
        for (int i = 0; i < images.length; i++) {
            images[i] = m.image();
        }
        int light = m.texture(m.image());
        int wall = m.appearance(0, m.texture(images[0]), light);
        int water = m.appearance(0, m.texture(images[1]), light);
        for (int i = 0; i < LEVEL_MESHES - 1; i++) {
            m.mesh(i == 0 ? water : wall, false);
        }
        m.mesh(0, false);
        for (int i = 0; i < images.length; i++) {
            m.mesh(m.appearance(0, m.texture(images[i]), 0), false);
        }
        m.save(new File(dir, "d" + n + ".m3g"));

        m = new M3g();
        int texture = m.texture(m.image());
        DataOutputStream out = open(dir, "d" + n + ".di");
        out.writeInt(TEXTURE_ANIMS.length);
        for (int i = 0; i < TEXTURE_ANIMS.length; i++) {
            out.writeInt(TEXTURE_ANIMS[i][0]);
            out.writeInt(TEXTURE_ANIMS[i][1]);
        }
        out.writeShort(DECAL_COUNTS.length);
        for (int i = 0; i < DECAL_COUNTS.length; i++) {
            out.writeShort(DECAL_COUNTS[i]);
            for (int k = 0; k < DECAL_COUNTS[i]; k++) {
                out.writeShort(0); // value
                out.writeShort(1); // index: the axis the decal lies across (y, the floor)
                m.mesh(m.appearance(0, texture, 0), false);
            }
        }
        out.close();
        m.save(new File(dir, "d" + n + ".dec"));
    }

    static void writeWav(File dir, String name) throws IOException {
        int samples = 800; // 0.1 s of silence, 8000 Hz, 8-bit mono
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes("US-ASCII"));
        M3g.int32(wav, 36 + samples);
        wav.write("WAVEfmt ".getBytes("US-ASCII"));
        M3g.int32(wav, 16);
        M3g.int16(wav, 1); // PCM
        M3g.int16(wav, 1); // mono
        M3g.int32(wav, 8000);
        M3g.int32(wav, 8000);
        M3g.int16(wav, 1);
        M3g.int16(wav, 8);
        wav.write("data".getBytes("US-ASCII"));
        M3g.int32(wav, samples);
        for (int i = 0; i < samples; i++) {
            wav.write(128);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".wav"));
        wav.writeTo(out);
        out.close();
    }

    /* Minimal JSR-184 file writer: the file identifier, a section with the header object, and one uncompressed section
       with the objects. Each method writes one object and returns its index (the header is index 1). Every mesh gets
       its own VertexBuffer over one shared triangle. */
    static class M3g {
        private final ByteArrayOutputStream objects = new ByteArrayOutputStream();
        private ByteArrayOutputStream data;
        private int count = 1;
        private int positions;
        private int triangle;

        int image() {
            begin();
            data.write(99); // RGB
            data.write(0); // immutable
            int32(data, 1);
            int32(data, 1);
            int32(data, 0); // no palette
            int32(data, 3);
            data.write(255);
            data.write(255);
            data.write(255);
            return end(10);
        }

        int texture(int image) {
            begin();
            data.write(0); // no transform
            data.write(0);
            int32(data, image);
            data.write(255); // blend colour
            data.write(255);
            data.write(255);
            data.write(227); // FUNC_MODULATE
            data.write(241); // WRAP_REPEAT
            data.write(241);
            data.write(208); // FILTER_BASE_LEVEL
            data.write(210); // FILTER_NEAREST
            return end(17);
        }

        int compositingMode() {
            begin();
            data.write(1); // depth test
            data.write(1); // depth write
            data.write(1); // colour write
            data.write(0); // alpha write
            data.write(64); // ALPHA blending
            data.write(0); // alpha threshold
            int32(data, 0); // depth offset factor and units (0.0f)
            int32(data, 0);
            return end(6);
        }

        int appearance(int mode, int texture0, int texture1) {
            begin();
            data.write(0); // layer
            int32(data, mode);
            int32(data, 0); // fog
            int32(data, 0); // polygon mode
            int32(data, 0); // material
            int units = texture1 != 0 ? 2 : texture0 != 0 ? 1 : 0;
            int32(data, units);
            for (int i = 0; i < units; i++) {
                int32(data, i == 0 ? texture0 : texture1);
            }
            return end(3);
        }

        int mesh(int appearance, boolean morphing) {
            if (positions == 0) {
                begin();
                data.write(2); // 16-bit components
                data.write(3);
                data.write(0); // raw encoding
                int16(data, 3);
                int[] xyz = { 0, 0, 0, 1, 0, 0, 0, 1, 0 };
                for (int i = 0; i < xyz.length; i++) {
                    int16(data, xyz[i]);
                }
                positions = end(20);
                begin();
                data.write(0); // implicit indices from a 32-bit start index
                int32(data, 0);
                int32(data, 1); // one strip of three
                int32(data, 3);
                triangle = end(11);
            }
            begin();
            data.write(255); // default colour, white
            data.write(255);
            data.write(255);
            data.write(255);
            int32(data, positions);
            int32(data, 0); // bias 0, 0, 0 and scale 1.0f
            int32(data, 0);
            int32(data, 0);
            int32(data, Float.floatToIntBits(1));
            int32(data, 0); // normals
            int32(data, 0); // colours
            int32(data, 0); // texture coordinate arrays
            int vertices = end(21);
            begin();
            node();
            int32(data, vertices);
            int32(data, 1);
            int32(data, triangle);
            int32(data, appearance);
            if (morphing) {
                int32(data, 1); // one morph target: the base vertices, weight 0
                int32(data, vertices);
                int32(data, 0);
            }
            return end(morphing ? 15 : 14);
        }

        int group(int[] children) {
            begin();
            node();
            int32(data, children.length);
            for (int i = 0; i < children.length; i++) {
                int32(data, children[i]);
            }
            return end(9);
        }

        int world(int[] children) {
            begin();
            node();
            int32(data, children.length);
            for (int i = 0; i < children.length; i++) {
                int32(data, children[i]);
            }
            int32(data, 0); // active camera
            int32(data, 0); // background
            return end(22);
        }

        private void begin() {
            data = new ByteArrayOutputStream();
            int32(data, 0); // user ID
            int32(data, 0); // animation tracks
            int32(data, 0); // user parameters
        }

        private void node() {
            data.write(0); // no component transform
            data.write(0); // no general transform
            data.write(1); // rendering enabled
            data.write(1); // picking enabled
            data.write(255); // alpha factor
            int32(data, -1); // scope
            data.write(0); // no alignment
        }

        private int end(int type) {
            objects.write(type);
            int32(objects, data.size());
            objects.write(data.toByteArray(), 0, data.size());
            return ++count;
        }

        byte[] bytes() {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            header.write(0); // object type: header
            int32(header, 12);
            header.write(1); // version 1.0
            header.write(0);
            header.write(0); // no external references
            int size = 12 + (13 + 17) + (13 + objects.size());
            int32(header, size); // total file size
            int32(header, size); // approximate content size
            header.write(0); // empty authoring field
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.write(0xAB);
            file.write('J');
            file.write('S');
            file.write('R');
            file.write('1');
            file.write('8');
            file.write('4');
            file.write(0xBB);
            file.write('\r');
            file.write('\n');
            file.write(0x1A);
            file.write('\n');
            section(file, header.toByteArray());
            section(file, objects.toByteArray());
            return file.toByteArray();
        }

        void save(File file) throws IOException {
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes());
            out.close();
        }

        private static void section(ByteArrayOutputStream file, byte[] content) {
            ByteArrayOutputStream section = new ByteArrayOutputStream();
            section.write(0); // uncompressed
            int32(section, 13 + content.length);
            int32(section, content.length);
            section.write(content, 0, content.length);
            Adler32 checksum = new Adler32();
            checksum.update(section.toByteArray());
            int32(section, (int) checksum.getValue());
            file.write(section.toByteArray(), 0, section.size());
        }

        static void int16(ByteArrayOutputStream out, int value) {
            out.write(value);
            out.write(value >> 8);
        }

        static void int32(ByteArrayOutputStream out, int value) {
            int16(out, value);
            int16(out, value >> 16);
        }
    }
}
