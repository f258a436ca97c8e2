// Stand-in for the 3D engine org.b (not served by any registry): sphere mesh centred on its position, with picking.
package org.b.j;

import java.util.Stack;

public class d extends org.b.c_2 {
    private final float radius;

    public d(float radius, int segmentsW, int segmentsH) {
        this.radius = radius;
        int n = (segmentsW + 1) * (segmentsH + 1);
        float[] v = new float[n * 3], normals = new float[n * 3], uv = new float[n * 2];
        int[] indices = new int[segmentsW * segmentsH * 6];
        int k = 0;
        for (int j = 0; j <= segmentsH; j++) {
            double polar = Math.PI * j / segmentsH;
            for (int i = 0; i <= segmentsW; i++, k++) {
                double azimuth = 2 * Math.PI * i / segmentsW;
                float x = (float) (Math.sin(polar) * Math.cos(azimuth));
                float y = (float) Math.cos(polar);
                float z = (float) (Math.sin(polar) * Math.sin(azimuth));
                normals[k * 3] = x;
                normals[k * 3 + 1] = y;
                normals[k * 3 + 2] = z;
                v[k * 3] = x * radius;
                v[k * 3 + 1] = y * radius;
                v[k * 3 + 2] = z * radius;
                uv[k * 2] = (float) i / segmentsW;
                uv[k * 2 + 1] = (float) j / segmentsH;
            }
        }
        grid(indices, segmentsW, segmentsH);
        a(v, normals, uv, null, indices);
    }

    /** Two triangles per cell of a (segmentsW + 1) x (segmentsH + 1) vertex grid. */
    static void grid(int[] indices, int segmentsW, int segmentsH) {
        int k = 0;
        for (int j = 0; j < segmentsH; j++) {
            for (int i = 0; i < segmentsW; i++) {
                int a = j * (segmentsW + 1) + i, b = a + segmentsW + 1;
                indices[k++] = a;
                indices[k++] = b;
                indices[k++] = a + 1;
                indices[k++] = a + 1;
                indices[k++] = b;
                indices[k++] = b + 1;
            }
        }
    }

    /** Points where the ray through the screen point (x, y) of viewport {x, y, w, h} meets the sphere, in order along the ray. */
    public Stack<org.b.h.a.b> a(double x, double y, int[] viewport) {
        Stack<org.b.h.a.b> points = new Stack<>();
        org.b.h.a.b[] hits = org.b.h.f.a(org.b.h.f.a(x / viewport[2], y / viewport[3], F), q, radius);
        if (hits != null) {
            for (org.b.h.a.b hit : hits) {
                points.add(hit);
            }
        }
        return points;
    }
}
