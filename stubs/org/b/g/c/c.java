// Stand-in for the 3D engine org.b (not served by any registry): fragment shader; uniforms are kept by name, no GL.
package org.b.g.c;

import java.util.HashMap;
import java.util.Map;

public class c extends b {
    /** Uniform values by name, as last set. */
    public final Map<String, Object> uniforms = new HashMap<>();
    private final Map<String, Integer> locations = new HashMap<>();

    public c(String source) {
        super(source);
    }

    public c(int rawResource) {
        super(rawResource);
    }

    /** Location of a uniform, one per name. */
    protected int a(int program, String name) {
        Integer location = locations.get(name);
        if (location == null) {
            location = locations.size();
            locations.put(name, location);
        }
        return location;
    }

    public void a(String name, float value) {
        uniforms.put(name, value);
    }

    public void a(String name, int value) {
        uniforms.put(name, value);
    }

    /** A vec3. */
    public void a(String name, float[] value) {
        uniforms.put(name, value.clone());
    }

    /** A mat4. */
    public void b(String name, float[] value) {
        uniforms.put(name, value.clone());
    }

    /** A vec4. */
    public void c(String name, float[] value) {
        uniforms.put(name, value.clone());
    }
}
