/* Stand-in for the phone's JSR-184 (M3G) renderer: MicroEmulator has none. Only the members the game calls; drawing does nothing, state the game reads back is kept. */
/* The Loader reads the JSR-184 file format (sections, object records, object references). It builds the object types the game's
   files hold (Appearance, CompositingMode, Group, Image2D, Mesh, MorphingMesh, Texture2D, VertexBuffer, World); any other record
   is skipped by its length and keeps its index as a null slot. */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class Loader {
    private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

    private final Vector objects = new Vector();
    private final Hashtable referenced = new Hashtable();
    private byte[] buf;
    private int pos;

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            out.write(chunk, 0, n);
        }
        in.close();
        return load(out.toByteArray(), 0);
    }

    /**
     * Only data beginning with the M3G identifier is accepted; the real Loader also reads PNG data
     * into an Image2D, and this stub throws an IOException for such data.
     */
    public static Object3D[] load(byte[] data, int offset) throws IOException {
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (offset + i >= data.length || data[offset + i] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        Loader loader = new Loader();
        loader.objects.addElement(null);
        for (int p = offset + IDENTIFIER.length; p < data.length;) {
            loader.buf = data;
            loader.pos = p;
            int scheme = loader.u8();
            int total = loader.u32();
            int length = loader.u32();
            int end = p + total - 4;
            if (scheme == 1) {
                byte[] plain = new byte[length];
                Inflater inflater = new Inflater();
                inflater.setInput(data, loader.pos, end - loader.pos);
                try {
                    inflater.inflate(plain);
                } catch (DataFormatException e) {
                    throw new IOException(e.toString());
                }
                inflater.end();
                loader.buf = plain;
                loader.pos = 0;
                end = length;
            }
            while (loader.pos < end) {
                loader.readObject();
            }
            p += total;
        }
        Vector roots = new Vector();
        for (int i = 2; i < loader.objects.size(); i++) {
            Object o = loader.objects.elementAt(i);
            if (o != null && !loader.referenced.containsKey(o)) {
                roots.addElement(o);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private void readObject() throws IOException {
        int type = u8();
        int length = u32();
        int next = pos + length;
        Object3D object = null;
        int n;
        // Record types not handled below, such as cameras, lights, materials and index buffers,
        // leave a null slot; the real Loader builds an object for every type the format defines.
        switch (type) {
        case 3:
            Appearance appearance = new Appearance();
            object3D();
            u8(); // layer
            appearance.setCompositingMode((CompositingMode) ref());
            ref(); // fog
            ref(); // polygon mode
            ref(); // material
            n = u32();
            for (int i = 0; i < n; i++) {
                Texture2D texture = (Texture2D) ref();
                if (i < 2) {
                    appearance.setTexture(i, texture);
                }
            }
            object = appearance;
            break;
        case 6:
            CompositingMode mode = new CompositingMode();
            object3D();
            mode.setDepthTestEnable(u8() != 0);
            object = mode;
            break;
        case 9:
            object = group(new Group());
            break;
        case 10:
            object3D();
            // The image's format, size and pixels are not read, so every loaded Image2D is empty;
            // the real Loader builds the image from those fields.
            object = new Image2D();
            break;
        case 14:
            object = mesh(new Mesh());
            break;
        case 15:
            object = mesh(new MorphingMesh());
            n = u32();
            for (int i = 0; i < n; i++) {
                ref(); // morph target
                pos += 4; // initial weight
            }
            break;
        case 17:
            object3D();
            transformable();
            object = new Texture2D((Image2D) ref());
            break;
        case 21:
            VertexBuffer vertices = new VertexBuffer();
            object3D();
            int r = u8(), g = u8(), b = u8(), a = u8();
            vertices.setDefaultColor(a << 24 | r << 16 | g << 8 | b);
            ref(); // positions
            pos += 16; // position bias and scale
            ref(); // normals
            ref(); // colors
            n = u32();
            for (int i = 0; i < n; i++) {
                ref(); // texture coordinates
                pos += 16; // their bias and scale
            }
            object = vertices;
            break;
        case 22:
            object = group(new World());
            ref(); // active camera
            ref(); // background
            break;
        }
        objects.addElement(object);
        pos = next;
    }

    private void object3D() throws IOException {
        u32(); // user ID
        int n = u32();
        for (int i = 0; i < n; i++) {
            ref(); // animation track
        }
        n = u32();
        for (int i = 0; i < n; i++) {
            u32(); // parameter ID
            int length = u32();
            pos += length; // parameter value
        }
    }

    private void transformable() {
        if (u8() != 0) {
            pos += 40; // translation, scale, orientation angle and axis
        }
        if (u8() != 0) {
            pos += 64; // general 4x4 matrix
        }
    }

    private void node() throws IOException {
        object3D();
        transformable();
        pos += 3; // rendering and picking enable, alpha factor
        u32(); // scope
        if (u8() != 0) {
            pos += 2; // alignment targets
            ref();
            ref();
        }
    }

    private Group group(Group group) throws IOException {
        node();
        int n = u32();
        for (int i = 0; i < n; i++) {
            group.addChild((Node) ref());
        }
        return group;
    }

    private Mesh mesh(Mesh mesh) throws IOException {
        node();
        mesh.vertices = (VertexBuffer) ref();
        int n = u32();
        mesh.appearances = new Appearance[n];
        for (int i = 0; i < n; i++) {
            ref(); // index buffer
            mesh.appearances[i] = (Appearance) ref();
        }
        return mesh;
    }

    private Object3D ref() throws IOException {
        int index = u32();
        if (index < 0 || index >= objects.size()) {
            throw new IOException("bad object index " + index);
        }
        Object3D object = (Object3D) objects.elementAt(index);
        if (object != null) {
            referenced.put(object, object);
        }
        return object;
    }

    private int u8() {
        return buf[pos++] & 0xFF;
    }

    private int u32() {
        return u8() | u8() << 8 | u8() << 16 | u8() << 24;
    }
}
