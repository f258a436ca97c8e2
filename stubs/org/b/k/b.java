// Stand-in for the 3D engine org.b (not served by any registry): offscreen render target (framebuffer + texture), no GL.
package org.b.k;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public class b {
    private static final AtomicInteger framebuffers = new AtomicInteger();
    private static b bound;

    private final String rendererId;
    private final String name;
    private int width;
    private int height;
    private int framebuffer;
    private org.b.g.d.n texture;

    public b(String rendererId, String name, int width, int height, int offsetX, int offsetY, boolean mipmaps, boolean stencil,
             int glTarget, Bitmap.Config config, org.b.g.d.a.a_2 filter, org.b.g.d.a.d wrap) {
        this.rendererId = rendererId;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public b(String rendererId, String name, int width, int height) {
        this(rendererId, name, width, height, 0, 0, false, false, 3553, Bitmap.Config.ARGB_8888, org.b.g.d.a.a_2.b, org.b.g.d.a.d.a);
    }

    public void b(int width) {
        this.width = width;
    }

    public void a(int height) {
        this.height = height;
    }

    /** Makes the framebuffer and its texture again at the current size. */
    public void g() {
        f();
        c();
    }

    /** Creates the framebuffer and its texture. */
    public void c() {
        texture = new org.b.g.d.n(rendererId, name, width, height);
        texture.upload();
        framebuffer = framebuffers.incrementAndGet();
    }

    public int j() {
        return framebuffer;
    }

    public org.b.g.d.a i() {
        return texture;
    }

    /** Frees the framebuffer and its texture. */
    public void f() {
        if (texture != null) {
            texture.i();
        }
        framebuffer = 0;
        if (bound == this) {
            bound = null;
        }
    }

    /** Draws into this target from now on. */
    public void d() {
        bound = this;
    }

    /** Draws to the screen from now on. */
    public static void e() {
        bound = null;
    }
}
