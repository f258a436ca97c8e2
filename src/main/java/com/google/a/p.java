/*
 * Point with final float coordinates and exact-value equality, plus static helpers for distance
 * and for ordering three points around the corner opposite their longest side.
 */
package com.google.a;

public class p {
    public final float a;
    public final float b;

    public p(float x, float y) {
        a = x;
        b = y;
    }

    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if (obj instanceof p) {
            p point = (p) obj;
            flag = false;
            if (a == point.a) {
                flag = false;
                if (b == point.b) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(a) * 31 + Float.floatToIntBits(b);
    }

    @Override
    public String toString() {
        return (new StringBuffer(25)).append('(').append(a).append(',').append(b).append(')').toString();
    }

    /**
     * Reorders the first three entries in place, putting the vertex opposite the longest side at
     * index 1. E.g. (0,0),(10,0),(0,10): side 1–2 is longest (about 14.14), so (0,0) is the
     * corner, the cross product below is -100, and the result is (0,10),(0,0),(10,0).
     */
    public static void a(p points[]) {
        float a_distance = a(points[0], points[1]);
        float b_distance = a(points[1], points[2]);
        float c_distance = a(points[0], points[2]);
        p a, b, c;
        if (b_distance >= a_distance && b_distance >= c_distance) {
            a = points[0];
            b = points[1];
            c = points[2];
        } else if (c_distance >= b_distance && c_distance >= a_distance) {
            a = points[1];
            b = points[0];
            c = points[2];
        } else {
            a = points[2];
            b = points[0];
            c = points[1];
        }
        // Swaps b and c unless the cross product of c−a and b−a is negative, so afterwards it is
        // negative or zero.
        if (!(((c.a - a.a) * (b.b - a.b) - (c.b - a.b) * (b.a - a.a)) < 0.0F)) {
            p point = c;
            c = b;
            b = point;
        }
        points[0] = c;
        points[1] = a;
        points[2] = b;
    }

    public static float a(p a, p b) {
        float x = a.a - b.a;
        float y = a.b - b.b;
        return (float) Math.sqrt(x * x + y * y);
    }
}
