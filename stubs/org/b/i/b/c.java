// Stand-in for the 3D engine org.b (not served by any registry): pass that draws a scene.
package org.b.i.b;

public class c extends org.b.i.a_2 {
    private final org.b.l.a scene;

    public c(org.b.l.a scene) {
        this.scene = scene;
    }

    @Override
    public void a(org.b.l.a current, org.b.k.a renderer, org.b.j.a screenQuad, org.b.k.b write, org.b.k.b read, long elapsedTime, double deltaTime) {
        scene.render(elapsedTime, deltaTime, null);
    }
}
