// Stand-in for the 3D engine org.b (not served by any registry): a part of the post-processing chain.
package org.b.i;

public interface c {
    /** Whether this part draws to the output framebuffer. */
    void a(boolean toOutput);
}
