// Stand-in for the maker's GPUImage-style filter library (not served): a named filter with its parameters; it draws nothing.
package com.melsatra.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class ShaderFilter {
    private final String name;
    private final Map<String, Object> params = new HashMap<>();

    /** The framebuffer drawn into; 0 is the screen. */
    public int h;
    /** Whether the output is drawn upside down. */
    public boolean j_2;
    /** Scale of the texture coordinates: (1, -1) turns the picture upside down. */
    public final Scale i = new Scale();
    private boolean ready;
    private int width;
    private int height;

    public static final class Scale {
        public float x = 1;
        public float y = 1;

        public void a(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public ShaderFilter(String name) {
        this.name = name;
    }

    public void setParams(Map<String, Object> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    /** Sets the filter up for drawing. */
    public void b() {
        ready = true;
    }

    /** The size of the output. */
    public void a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Draws the texture over the quad into framebuffer h; the stand-in draws nothing. */
    public void a(int texture, FloatBuffer cube, FloatBuffer textureCoords) {
    }
}
