// Stand-in for the 3D engine org.b (not served by any registry): external (stream) texture fed by its owner.
package org.b.g.d;

public class m extends a {
    public m(String tag, String name) {
        super(tag, name, org.b.g.d.a.c.VIDEO_TEXTURE);
    }
}
