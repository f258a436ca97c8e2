// Stand-in for the 3D engine org.b (not served by any registry): texture base (name, type, transform), no GL.
package org.b.g.d;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class a {
    /** Filter type. */
    public enum a_2 { a, b }

    /** Thrown when a texture can't be added. */
    public static class b extends Exception {
        public b(String message) {
            super(message);
        }
    }

    /** Texture type. */
    public enum c { IMAGE, VIDEO_TEXTURE }

    /** Wrap type. */
    public enum d { a, b }

    private static final AtomicInteger ids = new AtomicInteger();

    protected final String tag;
    private final String name;
    private final c type;
    private final org.b.h.a_2 transform = new org.b.h.a_2();
    private boolean mipmap = true;
    private int id;

    protected a(String tag, String name, c type) {
        this.tag = tag;
        this.name = name;
        this.type = type;
    }

    /** Texture coordinate transform. */
    public org.b.h.a_2 a() {
        return transform;
    }

    public void a(boolean mipmap) {
        this.mipmap = mipmap;
    }

    /** Texture id; 0 while not uploaded. */
    public int c() {
        return id;
    }

    /** Draws from a texture made elsewhere (e.g. by a decoder), with its coordinate transform. */
    public void setTextureId(int id) {
        this.id = id;
    }

    public void setTransformMatrix(org.b.h.a_2 m) {
        System.arraycopy(m.a, 0, transform.a, 0, 16);
    }

    /** Frees the texture so that the next upload() makes it again, at the owner's size. */
    public void x() {
        i();
    }

    /** Frees what upload() made; the next upload() makes it again. */
    public void i() {
        if (id != 0) {
            id = 0;
            release();
        }
    }

    public String j() {
        return name;
    }

    public c k() {
        return type;
    }

    /** Makes the texture ready to draw, once. */
    public void upload() {
        if (id == 0) {
            id = ids.incrementAndGet();
            create(id);
        }
    }

    /** Makes the texture's content for texture id. */
    protected void create(int id) {
    }

    /** Frees the texture's content. */
    protected void release() {
    }
}
