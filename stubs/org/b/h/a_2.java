// Stand-in for the 3D engine org.b (not served by any registry): 4x4 matrix, column-major doubles.
package org.b.h;

import org.b.h.a.b;

public class a_2 implements java.io.Serializable {
    /** Element (row r, column c) is a[c * 4 + r]; a[12..14] hold the translation. */
    public final double[] a = new double[16];

    public a_2() {
        a[0] = a[5] = a[10] = a[15] = 1;
    }

    public a_2(float[] values) {
        for (int i = 0; i < 16; i++) {
            a[i] = values[i];
        }
    }

    /** Transposes in place. */
    public a_2 c() {
        for (int r = 0; r < 4; r++) {
            for (int col = r + 1; col < 4; col++) {
                double t = a[col * 4 + r];
                a[col * 4 + r] = a[r * 4 + col];
                a[r * 4 + col] = t;
            }
        }
        return this;
    }

    /** Multiplies element by element with m. */
    public a_2 c(a_2 m) {
        for (int i = 0; i < 16; i++) {
            a[i] *= m.a[i];
        }
        return this;
    }

    /** this = this * m. */
    public a_2 d(a_2 m) {
        double[] r = new double[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                double s = 0;
                for (int k = 0; k < 4; k++) {
                    s += a[k * 4 + row] * m.a[col * 4 + k];
                }
                r[col * 4 + row] = s;
            }
        }
        System.arraycopy(r, 0, a, 0, 16);
        return this;
    }

    /** Rotates about an axis by degrees: this = this * R. */
    public a_2 a(b.a axis, double degrees) {
        return a(b.axis(axis), degrees);
    }

    /** Rotates about a vector by degrees: this = this * R. */
    public a_2 a(b axis, double degrees) {
        return d(new org.b.h.b().a(axis, degrees).e());
    }

    /** Rotates v in place by the upper 3x3 part. */
    public void a(b v) {
        double x = v.a_3, y = v.b_3, z = v.c;
        v.a(a[0] * x + a[4] * y + a[8] * z, a[1] * x + a[5] * y + a[9] * z, a[2] * x + a[6] * y + a[10] * z);
    }

    /** Transforms the point (x, y, z, 1), dividing by w. */
    public b project(double x, double y, double z) {
        double w = a[3] * x + a[7] * y + a[11] * z + a[15];
        return new b((a[0] * x + a[4] * y + a[8] * z + a[12]) / w, (a[1] * x + a[5] * y + a[9] * z + a[13]) / w,
                (a[2] * x + a[6] * y + a[10] * z + a[14]) / w);
    }

    /** Inverts in place. */
    public a_2 b() {
        double[] m = a;
        double[] inv = new double[16];
        inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
        inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
        inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
        inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
        inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
        inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
        inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
        inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
        inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
        inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
        inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
        inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
        inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
        inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
        inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
        inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];
        double det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
        if (det != 0) {
            for (int i = 0; i < 16; i++) {
                a[i] = inv[i] / det;
            }
        }
        return this;
    }

    /** As floats, for a matrix uniform. */
    public float[] d() {
        float[] f = new float[16];
        for (int i = 0; i < 16; i++) {
            f[i] = (float) a[i];
        }
        return f;
    }

    /** Copy. */
    public a_2 e() {
        a_2 m = new a_2();
        System.arraycopy(a, 0, m.a, 0, 16);
        return m;
    }
}
