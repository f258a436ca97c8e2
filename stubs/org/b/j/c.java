// Stand-in for the 3D engine org.b (not served by any registry): plane mesh in the XY plane facing +Z.
package org.b.j;

public class c extends org.b.c_2 {
    public c() {
        this(1, 1, 1, 1);
    }

    public c(float width, float height, int segmentsW, int segmentsH) {
        int n = (segmentsW + 1) * (segmentsH + 1);
        float[] v = new float[n * 3], normals = new float[n * 3], uv = new float[n * 2];
        int[] indices = new int[segmentsW * segmentsH * 6];
        int k = 0;
        for (int y = 0; y <= segmentsH; y++) {
            for (int x = 0; x <= segmentsW; x++, k++) {
                float u = (float) x / segmentsW, t = (float) y / segmentsH;
                v[k * 3] = (u - 0.5f) * width;
                v[k * 3 + 1] = (t - 0.5f) * height;
                normals[k * 3 + 2] = 1;
                uv[k * 2] = u;
                uv[k * 2 + 1] = 1 - t;
            }
        }
        d.grid(indices, segmentsW, segmentsH);
        a(v, normals, uv, null, indices);
    }
}
