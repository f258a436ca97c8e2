// Stand-in for the 3D engine org.b (not served by any registry): geometry buffers of a mesh, kept in memory.
package org.b;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps each mesh's vertex, normal, texture-coordinate, colour and index data as native-order
 * direct buffers in memory, with handles drawn from a process-wide counter instead of from GL.
 */
public class b_2 {
    /** Buffer element type. */
    public enum a { FLOAT_BUFFER, INT_BUFFER }

    private static final AtomicInteger handles = new AtomicInteger();

    private final d_2 vertices = info(a.FLOAT_BUFFER, 34962);
    private final d_2 normals = info(a.FLOAT_BUFFER, 34962);
    private final d_2 texCoords = info(a.FLOAT_BUFFER, 34962);
    private final d_2 texCoords2 = info(a.FLOAT_BUFFER, 34962);
    private final d_2 colors = info(a.FLOAT_BUFFER, 34962);
    private final d_2 indices = info(a.INT_BUFFER, 34963);

    private static d_2 info(a type, int target) {
        d_2 info = new d_2();
        info.b = type;
        info.d = target;
        return info;
    }

    /** Gives the buffer a handle. */
    public static void a(d_2 info) {
        if (info.a == 0) {
            info.a = handles.incrementAndGet();
        }
    }

    /** Replaces the buffer's data. */
    public static void a(d_2 info, Buffer data, boolean resize) {
        data.rewind();
        info.c = data;
        a(info);
    }

    public d_2 n() {
        return vertices;
    }

    public d_2 o() {
        return indices;
    }

    public d_2 p() {
        return texCoords;
    }

    public d_2 q() {
        return texCoords2;
    }

    public FloatBuffer c() {
        return (FloatBuffer) vertices.c;
    }

    /** Number of vertices. */
    public int h() {
        return vertices.c == null ? 0 : vertices.c.limit() / 3;
    }

    public void a(float[] values, boolean override) {
        put(vertices, values);
    }

    public void a(int[] values, boolean override) {
        IntBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        buffer.put(values);
        a(indices, buffer, true);
    }

    void set(float[] v, float[] n, float[] t, float[] t2, float[] c, int[] i) {
        put(vertices, v);
        put(normals, n);
        put(texCoords, t);
        put(texCoords2, t2);
        put(colors, c);
        if (i != null) {
            a(i, true);
        }
    }

    private static void put(d_2 info, float[] values) {
        if (values != null) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values);
            a(info, buffer, true);
        }
    }

    /** Drops all buffers. */
    void destroy() {
        for (d_2 info : new d_2[]{vertices, normals, texCoords, texCoords2, colors, indices}) {
            info.c = null;
            info.a = 0;
        }
    }
}
