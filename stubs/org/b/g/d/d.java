// Stand-in for the 3D engine org.b (not served by any registry): a renderer's textures, one manager per renderer id.
package org.b.g.d;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d {
    private static final Map<String, d> instances = new HashMap<>();
    private static d current;

    /** Context used to load resources. */
    public Context c;
    private final List<a> textures = new ArrayList<>();

    /** The manager of the renderer with that id; it becomes the current one. */
    public static synchronized d a(String id) {
        d instance = instances.get(id);
        if (instance == null) {
            instance = new d();
            instances.put(id, instance);
        }
        current = instance;
        return instance;
    }

    /** Removes the texture from the current manager and frees it. */
    public static synchronized void c(a texture) {
        if (current != null) {
            current.d(texture);
        }
    }

    /** Adds the texture and makes it ready to draw. */
    public synchronized void a(a texture) {
        if (!textures.contains(texture)) {
            textures.add(texture);
        }
        texture.upload();
    }

    /** Removes the texture and frees it. */
    public synchronized void b(a texture) {
        d(texture);
    }

    /** Removes the texture and frees it. */
    public synchronized void d(a texture) {
        textures.remove(texture);
        texture.i();
    }

    /** Forgets all textures. */
    public synchronized void b() {
        textures.clear();
    }
}
