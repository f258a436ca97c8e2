// Stand-in for the 3D engine org.b (not served by any registry): what a renderer sees of its render surface.
package org.b.f;

public interface a {
    /** Anti-aliasing. */
    enum a_2 { MULTISAMPLING }

    /** Has the surface draw one frame. */
    void requestRenderUpdate();
}
