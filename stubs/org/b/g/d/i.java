// Stand-in for the 3D engine org.b (not served by any registry): texture whose content is the last frame handed to it.
package org.b.g.d;

public class i extends a {
    private Object frame;

    public i(String tag, String name) {
        super(tag, name, org.b.g.d.a.c.IMAGE);
    }

    /** Takes the new frame (args[0]). */
    public void a(Object... args) {
        frame = args.length > 0 ? args[0] : null;
    }
}
