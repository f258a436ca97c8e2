// Stand-in for the 3D engine org.b (not served by any registry): purple-fringe removal pass; nothing is drawn, so it has nothing to remove.
package org.b.i.b;

public class d extends org.b.i.a_2 {
    public d(String rendererId) {
    }

    @Override
    public void a(org.b.l.a scene, org.b.k.a renderer, org.b.j.a screenQuad, org.b.k.b write, org.b.k.b read, long elapsedTime, double deltaTime) {
    }
}
