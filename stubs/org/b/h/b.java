// Stand-in for the 3D engine org.b (not served by any registry): quaternion (w = a_3, x = b_3, y = c_3, z = d).
package org.b.h;

public class b implements java.io.Serializable {
    public double a_3 = 1;
    public double b_3;
    public double c_3;
    public double d;

    public b() {
    }

    public b(b q) {
        a(q);
    }

    public b(double w, double x, double y, double z) {
        set(w, x, y, z);
    }

    private b set(double w, double x, double y, double z) {
        a_3 = w;
        b_3 = x;
        c_3 = y;
        d = z;
        return this;
    }

    /** Copies q into this. */
    public b a(b q) {
        return set(q.a_3, q.b_3, q.c_3, q.d);
    }

    /** Sets the rotation of the upper 3x3 part of m. */
    public b a(a_2 m) {
        double[] a = m.a;
        double m00 = a[0], m01 = a[4], m02 = a[8], m10 = a[1], m11 = a[5], m12 = a[9], m20 = a[2], m21 = a[6], m22 = a[10];
        double trace = m00 + m11 + m22;
        if (trace > 0) {
            double s = 0.5 / Math.sqrt(trace + 1);
            return set(0.25 / s, (m21 - m12) * s, (m02 - m20) * s, (m10 - m01) * s);
        } else if (m00 > m11 && m00 > m22) {
            double s = 2 * Math.sqrt(1 + m00 - m11 - m22);
            return set((m21 - m12) / s, 0.25 * s, (m01 + m10) / s, (m02 + m20) / s);
        } else if (m11 > m22) {
            double s = 2 * Math.sqrt(1 + m11 - m00 - m22);
            return set((m02 - m20) / s, (m01 + m10) / s, 0.25 * s, (m12 + m21) / s);
        }
        double s = 2 * Math.sqrt(1 + m22 - m00 - m11);
        return set((m10 - m01) / s, (m02 + m20) / s, (m12 + m21) / s, 0.25 * s);
    }

    /** Sets a rotation about axis by degrees. */
    public b a(org.b.h.a.b axis, double degrees) {
        org.b.h.a.b n = axis.e();
        n.a();
        double half = Math.toRadians(degrees) / 2;
        double s = Math.sin(half);
        return set(Math.cos(half), n.a_3 * s, n.b_3 * s, n.c * s);
    }

    /** Normalizes in place; returns the length before. */
    public double a() {
        double len = Math.sqrt(a_3 * a_3 + b_3 * b_3 + c_3 * c_3 + d * d);
        if (len != 0) {
            set(a_3 / len, b_3 / len, c_3 / len, d / len);
        }
        return len;
    }

    /** Inverts in place. */
    public b b() {
        double n = a_3 * a_3 + b_3 * b_3 + c_3 * c_3 + d * d;
        return n == 0 ? this : set(a_3 / n, -b_3 / n, -c_3 / n, -d / n);
    }

    /** this = this * q. */
    public b b(b q) {
        return set(a_3 * q.a_3 - b_3 * q.b_3 - c_3 * q.c_3 - d * q.d,
                a_3 * q.b_3 + b_3 * q.a_3 + c_3 * q.d - d * q.c_3,
                a_3 * q.c_3 + c_3 * q.a_3 + d * q.b_3 - b_3 * q.d,
                a_3 * q.d + d * q.a_3 + b_3 * q.c_3 - c_3 * q.b_3);
    }

    /** this = q * this. */
    public b c(b q) {
        return a(new b(q).b(this));
    }

    /** Rotation matrix. */
    public a_2 e() {
        double w = a_3, x = b_3, y = c_3, z = d;
        a_2 m = new a_2();
        double[] a = m.a;
        a[0] = 1 - 2 * (y * y + z * z);
        a[1] = 2 * (x * y + z * w);
        a[2] = 2 * (x * z - y * w);
        a[4] = 2 * (x * y - z * w);
        a[5] = 1 - 2 * (x * x + z * z);
        a[6] = 2 * (y * z + x * w);
        a[8] = 2 * (x * z + y * w);
        a[9] = 2 * (y * z - x * w);
        a[10] = 1 - 2 * (x * x + y * y);
        return m;
    }

    /** Copy. */
    public b f() {
        return new b(this);
    }

    /** Spherical interpolation from p to q at t in [0, 1]. */
    public static b a(b p, b q, double t) {
        double cos = p.a_3 * q.a_3 + p.b_3 * q.b_3 + p.c_3 * q.c_3 + p.d * q.d;
        double sign = cos < 0 ? -1 : 1;
        cos *= sign;
        double k0 = 1 - t, k1 = t * sign;
        if (cos < 0.9995) {
            double angle = Math.acos(cos);
            double sin = Math.sin(angle);
            k0 = Math.sin((1 - t) * angle) / sin;
            k1 = Math.sin(t * angle) / sin * sign;
        }
        b r = new b(k0 * p.a_3 + k1 * q.a_3, k0 * p.b_3 + k1 * q.b_3, k0 * p.c_3 + k1 * q.c_3, k0 * p.d + k1 * q.d);
        r.a();
        return r;
    }

    /** Shortest rotation taking direction u to direction v. */
    public static b b(org.b.h.a.b u, org.b.h.a.b v) {
        org.b.h.a.b from = u.e(), to = v.e();
        from.a();
        to.a();
        double dot = from.dot(to);
        if (dot > 1 - 1e-9) {
            return new b();
        }
        if (dot < -1 + 1e-9) {
            org.b.h.a.b axis = org.b.h.a.b.d.cross(from);
            if (axis.length() < 1e-6) {
                axis = org.b.h.a.b.e.cross(from);
            }
            return new b().a(axis, 180);
        }
        org.b.h.a.b c = from.cross(to);
        double s = Math.sqrt((1 + dot) * 2);
        return new b(s / 2, c.a_3 / s, c.b_3 / s, c.c / s);
    }
}
