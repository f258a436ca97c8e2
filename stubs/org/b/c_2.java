// Stand-in for the 3D engine org.b (not served by any registry): scene node / mesh kept in memory, no GL.
package org.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class c_2 extends a_2 {
    /** Debug switch read by the meshes' constructors. */
    public static boolean D;

    /** Draw mode (GL primitive). */
    public int aa = 4;
    public b_2 N = new b_2();
    /** Set to have the a() hook run before the next draw. */
    public boolean aq;
    /** Set to have the f_() hook run before the next draw. */
    public boolean ar;
    public boolean R_2;
    /** Whether what this node draws is turned upside down (to match a target read bottom-up). */
    public boolean reverseResult;
    /** View-projection matrix of the last draw, used for picking. */
    public org.b.h.a_2 F = new org.b.h.a_2();

    private final List<c_2> children = new ArrayList<>();
    private c_2 parent;
    private String name;
    private org.b.g.a_2 material;
    private boolean visible = true;
    /* Render switches: kept, as nothing is drawn. */
    private boolean switchA;
    private boolean switchC;
    private boolean inverted;
    private int color;
    private int modeC;

    public void a(boolean on) {
        switchA = on;
    }

    public void c(boolean on) {
        switchC = on;
    }

    public void c(int mode) {
        modeC = mode;
    }

    /** Flips the side the faces are seen from. */
    public void n() {
        inverted = !inverted;
    }

    public void b(int color) {
        this.color = color;
    }

    /** Shows or hides this node and its children. */
    public void b(boolean visible) {
        this.visible = visible;
    }

    /** Sets vertices, normals, tex coords, colors and indices; null arrays are left out. */
    public void a(float[] v, float[] n, float[] t, float[] c, int[] i) {
        N.set(v, n, t, null, c, i);
    }

    /** As a(v, n, t, c, i) with a second set of tex coords. */
    public void a(float[] v, float[] n, float[] t, float[] t2, float[] c, int[] i) {
        N.set(v, n, t, t2, c, i);
    }

    /** As a(v, n, t, c, i) with a buffer usage hint. */
    public void a(float[] v, float[] n, float[] t, int usage, float[] c, int[] i) {
        N.set(v, n, t, null, c, i);
    }

    /** Hook run before a draw once aq is set. */
    protected void a() {
    }

    /** Hook run before a draw once ar is set. */
    protected void f_() {
    }

    /** Destroys the geometry and the children. */
    public void b() {
        N.destroy();
        for (c_2 child : new ArrayList<>(children)) {
            child.b();
        }
        children.clear();
        material = null;
    }

    /** Draws this node and its children; sceneMaterial, when given, replaces the nodes' own. */
    public void a(org.b.d.a camera, org.b.h.a_2 view, org.b.h.a_2 projection, org.b.h.a_2 parentMatrix, org.b.g.a_2 sceneMaterial) {
        if (!visible) {
            return;
        }
        if (aq) {
            aq = false;
            a();
        }
        if (ar) {
            ar = false;
            f_();
        }
        p = modelMatrix(parentMatrix);
        F = projection.e().d(view);
        org.b.g.a_2 m = sceneMaterial != null ? sceneMaterial : material;
        if (m != null && N.h() > 0) {
            m.draw();
        }
        for (c_2 child : new ArrayList<>(children)) {
            child.a(camera, view, projection, p, sceneMaterial);
        }
    }

    public void a(c_2 child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    /** The child with that name, or null. */
    public c_2 getChildByName(String name) {
        for (c_2 child : children) {
            if (name.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    public boolean b(c_2 child) {
        if (!children.remove(child)) {
            return false;
        }
        child.parent = null;
        return true;
    }

    public int v() {
        return children.size();
    }

    public c_2 a(int index) {
        return children.get(index);
    }

    public void c(String name) {
        this.name = name;
    }

    public void a(org.b.g.a_2 material) {
        this.material = material;
    }

    public a_2 g() {
        return parent;
    }

    /** The orientation itself (not a copy). */
    public org.b.h.b t() {
        return orientation;
    }

    public void d(org.b.h.b q) {
        orientation.a(q);
    }

    /**
     * Screen corners of this node as last drawn: the rectangle, turned by rotation degrees, that
     * holds every vertex in front of the camera, for viewport {x, y, w, h}; y grows downwards.
     */
    public Stack<org.b.h.a.b> a(int[] viewport, float rotation) {
        Stack<org.b.h.a.b> corners = new Stack<>();
        java.nio.FloatBuffer v = N.c();
        if (v == null) {
            return corners;
        }
        org.b.h.a_2 mvp = F.e().d(p);
        List<double[]> points = new ArrayList<>();
        double cx = 0, cy = 0;
        for (int i = 0; i + 2 < v.limit(); i += 3) {
            double[] m = mvp.a;
            double x = v.get(i), y = v.get(i + 1), z = v.get(i + 2);
            double w = m[3] * x + m[7] * y + m[11] * z + m[15];
            if (w <= 0) {
                continue;
            }
            double sx = viewport[0] + ((m[0] * x + m[4] * y + m[8] * z + m[12]) / w + 1) / 2 * viewport[2];
            double sy = viewport[1] + (1 - (m[1] * x + m[5] * y + m[9] * z + m[13]) / w) / 2 * viewport[3];
            points.add(new double[]{sx, sy});
            cx += sx;
            cy += sy;
        }
        if (points.isEmpty()) {
            return corners;
        }
        cx /= points.size();
        cy /= points.size();
        double angle = Math.toRadians(rotation), cos = Math.cos(angle), sin = Math.sin(angle);
        double minU = Double.MAX_VALUE, minV = Double.MAX_VALUE, maxU = -Double.MAX_VALUE, maxV = -Double.MAX_VALUE;
        for (double[] pt : points) {
            double u = (pt[0] - cx) * cos + (pt[1] - cy) * sin, w = -(pt[0] - cx) * sin + (pt[1] - cy) * cos;
            minU = Math.min(minU, u);
            maxU = Math.max(maxU, u);
            minV = Math.min(minV, w);
            maxV = Math.max(maxV, w);
        }
        for (double[] uv : new double[][]{{minU, minV}, {maxU, minV}, {maxU, maxV}, {minU, maxV}}) {
            corners.add(new org.b.h.a.b(cx + uv[0] * cos - uv[1] * sin, cy + uv[0] * sin + uv[1] * cos, 0));
        }
        return corners;
    }

    /** Kept for StickerModel; nothing calls it. */
    public void b_() {
    }

    /** The name. */
    public String getName() {
        return name;
    }

    /** Kept for StickerModel; nothing calls it. */
    public void e_() {
    }

    /** Makes n the parent without listing this node as its child (a scene's top-level node). */
    public void setParent(c_2 n) {
        parent = n;
    }
}
