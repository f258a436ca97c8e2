// Stand-in for the 3D engine org.b (not served by any registry): perspective camera (real projection math).
package org.b.d;

import org.b.h.a_2;

public class a extends org.b.a_2 {
    /** The camera's distance from the centre it looks at, along its own axis. */
    public static final class Offset {
        public double distance;
    }

    public final Offset offset = new Offset();
    private final String name;
    private double fov = 45;
    private double near = 1;
    private double far = 1000;
    private a_2 projection = new a_2();
    private boolean split;
    private boolean autoResize = true;
    private boolean sized;

    public a(String name) {
        this.name = name;
    }

    public double getFov() {
        return fov;
    }

    /** Vertical field of view in degrees. */
    public void setFov(double fov) {
        this.fov = fov;
    }

    public void setDistance(double distance) {
        offset.distance = distance;
        c(distance);
    }

    public void f(double near) {
        this.near = near;
    }

    public void g(double far) {
        this.far = far;
    }

    /** Whether the camera draws one of two side-by-side views. */
    public void b(boolean split) {
        this.split = split;
    }

    /** Whether each new viewport size reshapes the projection (else only the first one does). */
    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
    }

    /** Sets the perspective projection for a viewport of w x h. */
    public void a(int w, int h) {
        if (sized && !autoResize) {
            return;
        }
        sized = true;
        double f = 1 / Math.tan(Math.toRadians(fov) / 2);
        double aspect = h == 0 ? 1 : (double) w / h;
        a_2 m = new a_2();
        double[] p = m.a;
        p[0] = f / aspect;
        p[5] = f;
        p[10] = (far + near) / (near - far);
        p[11] = -1;
        p[14] = 2 * far * near / (near - far);
        p[15] = 0;
        projection = m;
    }

    public a_2 getProjectionMatrix() {
        return projection;
    }

    /** Inverse of the camera's own transform. */
    public a_2 getViewMatrix() {
        return modelMatrix(null).b();
    }
}
