// Stand-in for the 3D engine org.b (not served by any registry): empty texture of a fixed size.
package org.b.g.d;

public class n extends a {
    public final int width;
    public final int height;

    public n(String tag, String name, int width, int height) {
        super(tag, name, org.b.g.d.a.c.IMAGE);
        this.width = width;
        this.height = height;
    }
}
