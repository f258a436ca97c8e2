// Stand-in for the 3D engine org.b (not served by any registry): 3D vector (x = a_3, y = b_3, z = c).
package org.b.h.a;

public class b {
    /** Axis. */
    public enum a { X, Y, Z }

    public static final b d = new b(1, 0, 0);
    public static final b e = new b(0, 1, 0);
    public static final b f = new b(0, 0, 1);
    public static final b g = new b(-1, 0, 0);
    public static final b h = new b(0, -1, 0);

    public double a_3;
    public double b_3;
    public double c;

    public b() {
    }

    public b(double x, double y, double z) {
        a(x, y, z);
    }

    /** Sets all three components. */
    public b a(double x, double y, double z) {
        a_3 = x;
        b_3 = y;
        c = z;
        return this;
    }

    /** Sets all three components from v. */
    public b a(b v) {
        return a(v.a_3, v.b_3, v.c);
    }

    /** Normalizes in place; returns the length before. */
    public double a() {
        double len = length();
        if (len != 0 && len != 1) {
            a_3 /= len;
            b_3 /= len;
            c /= len;
        }
        return len;
    }

    /** Negates in place. */
    public b b() {
        return a(-a_3, -b_3, -c);
    }

    /** Adds v in place. */
    public b c(b v) {
        return a(a_3 + v.a_3, b_3 + v.b_3, c + v.c);
    }

    /** Angle to v in degrees. */
    public double d(b v) {
        double l = length() * v.length();
        if (l == 0) {
            return 0;
        }
        double cos = dot(v) / l;
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
    }

    /** Copy. */
    public b e() {
        return new b(a_3, b_3, c);
    }

    public double dot(b v) {
        return a_3 * v.a_3 + b_3 * v.b_3 + c * v.c;
    }

    public b cross(b v) {
        return new b(b_3 * v.c - c * v.b_3, c * v.a_3 - a_3 * v.c, a_3 * v.b_3 - b_3 * v.a_3);
    }

    public double length() {
        return Math.sqrt(a_3 * a_3 + b_3 * b_3 + c * c);
    }

    public static b axis(a axis) {
        return axis == a.X ? d : axis == a.Y ? e : f;
    }

    @Override
    public String toString() {
        return "(" + a_3 + ", " + b_3 + ", " + c + ")";
    }
}
