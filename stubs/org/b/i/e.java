// Stand-in for the 3D engine org.b (not served by any registry): runs the post-processing passes each frame, no GL.
package org.b.i;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class e {
    private final List<a_2> passes = new ArrayList<>();
    private final org.b.j.a screenQuad = new org.b.j.a();
    private org.b.k.a renderer;
    private org.b.k.b write;
    private org.b.k.b read;
    private int output;
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;

    public void addFilter(a_2 pass) {
        passes.add(pass);
        for (a_2 p : passes) {
            p.a(p == pass);
        }
        pass.a(width, height);
    }

    public void clearFilters() {
        passes.clear();
    }

    /** Sets the output framebuffer (0: the screen). */
    public void setRenderTarget(int framebuffer) {
        output = framebuffer;
    }

    public int getRenderTarget() {
        return output;
    }

    /** The passes, in order. */
    public List<c> getFilters() {
        return new ArrayList<c>(passes);
    }

    /** Sets where the output goes in its framebuffer. */
    public void setOffsetX(int x) {
        offsetX = x;
    }

    public void setOffsetY(int y) {
        offsetY = y;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void a(org.b.k.a renderer, int width, int height) {
        this.renderer = renderer;
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (renderer != null && width > 0 && height > 0) {
            write = target("write", width, height, write);
            read = target("read", width, height, read);
        }
        for (a_2 pass : passes) {
            pass.a(width, height);
        }
    }

    private org.b.k.b target(String name, int width, int height, org.b.k.b old) {
        if (old != null) {
            old.f();
        }
        org.b.k.b target = new org.b.k.b(renderer.getRenderer(), "pp_" + name, width, height, 0, 0, false, false, 3553,
                Bitmap.Config.ARGB_8888, org.b.g.d.a.a_2.b, org.b.g.d.a.d.a);
        target.c();
        return target;
    }

    /** Runs the passes that are on. */
    public void a(long elapsedTime, double deltaTime) {
        if (renderer == null) {
            return;
        }
        for (a_2 pass : passes) {
            if (!pass.g) {
                continue;
            }
            pass.n = output;
            pass.a(renderer.W, renderer, screenQuad, write, read, elapsedTime, deltaTime);
            if (pass.e) {
                org.b.k.b t = write;
                write = read;
                read = t;
            }
        }
    }
}
