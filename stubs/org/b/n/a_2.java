// Stand-in for the 3D engine org.b (not served by any registry): told the renderer's frame rate about once a second.
package org.b.n;

public interface a_2 {
    void a(double fps);
}
