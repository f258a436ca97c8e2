// Stand-in for the 3D engine org.b (not served by any registry): scene: top-level nodes and cameras kept in memory, no GL.
package org.b.l;

import org.b.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a {
    /** Top-level nodes; lock it to change it while frames run. */
    public final List<c_2> u = Collections.synchronizedList(new ArrayList<c_2>());
    protected final org.b.k.a renderer;
    private final c_2 root = new c_2();
    private final List<org.b.d.a> cameras = new ArrayList<>();
    private org.b.d.a camera;
    /** The colour sequence of the frames drawn (kept: nothing is drawn). */
    private int sequence;

    public a(org.b.k.a renderer) {
        this.renderer = renderer;
    }

    /** Adds the camera if new and makes it the current one. */
    public void a(org.b.d.a camera) {
        if (!cameras.contains(camera)) {
            cameras.add(camera);
        }
        this.camera = camera;
    }

    /** The current camera. */
    public org.b.d.a a() {
        return camera;
    }

    public void a(c_2 child) {
        child.setParent(root);
        u.add(child);
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** Drops the cameras other than the current one. */
    public void b() {
        cameras.retainAll(Collections.singleton(camera));
    }

    /** Resets the drawing state before a scene is set up; nothing is drawn, so there is none. */
    public static void c() {
    }

    /** Destroys every node and forgets the cameras. */
    public void e() {
        synchronized (u) {
            for (c_2 child : u) {
                child.b();
            }
            u.clear();
        }
        cameras.clear();
        camera = null;
    }

    /** Draws a frame; sceneMaterial, when given, replaces the nodes' own. */
    public void render(long elapsedTime, double deltaTime, org.b.g.a_2 sceneMaterial) {
        a(sceneMaterial);
    }

    /** Draws the frame: by default the whole scene with the current camera. */
    protected void a(org.b.g.a_2 sceneMaterial) {
        b(sceneMaterial);
    }

    /** Draws every node with the current camera. */
    public void b(org.b.g.a_2 sceneMaterial) {
        if (camera == null) {
            return;
        }
        org.b.h.a_2 view = camera.getViewMatrix();
        org.b.h.a_2 projection = camera.getProjectionMatrix();
        List<c_2> nodes;
        synchronized (u) {
            nodes = new ArrayList<>(u);
        }
        for (c_2 node : nodes) {
            node.a(camera, view, projection, null, sceneMaterial);
        }
    }
}
