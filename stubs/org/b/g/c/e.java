// Stand-in for the 3D engine org.b (not served by any registry): vertex shader.
package org.b.g.c;

public class e extends b {
    public e() {
        super((String) null);
    }

    public e(int rawResource) {
        super(rawResource);
    }
}
