// Stand-in for the 3D engine org.b (not served by any registry): a renderer's materials.
package org.b.g;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b {
    private static final Map<String, b> instances = new HashMap<>();

    public Context c;
    final List<a_2> materials = new ArrayList<>();

    /** The materials of the renderer with that id. */
    public static synchronized b forRenderer(String id) {
        b instance = instances.get(id);
        if (instance == null) {
            instance = new b();
            instances.put(id, instance);
        }
        return instance;
    }

    /** Has every material build its program again on next use. */
    public void a() {
        for (a_2 material : materials) {
            material.reset();
        }
    }
}
