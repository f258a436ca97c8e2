// Stand-in for the 3D engine org.b (not served by any registry): picking ray and its sphere intersections.
package org.b.h;

import org.b.h.a.b;

public class f {
    public final b origin;
    public final b direction;

    private f(b origin, b direction) {
        this.origin = origin;
        this.direction = direction;
        direction.a();
    }

    /** Ray through the screen point (x, y in 0..1, y down) of the view-projection matrix viewProjection. */
    public static f a(double x, double y, a_2 viewProjection) {
        a_2 inverse = viewProjection.e().b();
        double nx = 2 * x - 1, ny = 1 - 2 * y;
        b near = inverse.project(nx, ny, -1);
        b far = inverse.project(nx, ny, 1);
        return new f(near, far.c(near.e().b()));
    }

    /** Points where the ray meets the sphere, in order along the ray, or null when it misses. */
    public static b[] a(f ray, b center, float radius) {
        b oc = ray.origin.e().c(center.e().b());
        double half = oc.dot(ray.direction);
        double disc = half * half - (oc.dot(oc) - radius * radius);
        if (disc < 0) {
            return null;
        }
        double root = Math.sqrt(disc);
        double[] ts = {-half - root, -half + root};
        b[] points = new b[2];
        for (int i = 0; i < 2; i++) {
            points[i] = ray.direction.e();
            points[i].a(points[i].a_3 * ts[i], points[i].b_3 * ts[i], points[i].c * ts[i]).c(ray.origin);
        }
        return points;
    }
}
