/*
 * Shader program that keeps named uniform values and attribute buffers in maps, caches their
 * locations once a program is linked, and uploads them on each a() call. setUniform records a
 * value under its name. a(int program) looks up each uniform location and enables each attribute
 * array. a() then picks the GL upload call from each value's runtime type and points each
 * attribute at its buffer. A uniform set after a(int) has no cached location and a() skips it.
 */
package com.melsatra.insta360.sdk.render.c.a;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;

import org.b.h.a_2;

public class UniformShaderProgram extends org.b.g.c.c {
    /**
     * Keyed by uniform name; setting the same name again replaces the earlier value.
     */
    private HashMap<String, Object> uniformValues = new HashMap();
    /**
     * Filled by a(int program) with one location per uniform name; a() skips any location below 0.
     */
    public HashMap<String, Integer> uniformLocations = new HashMap();
    private HashMap<String, FloatBuffer> attribBuffers = new HashMap();
    private HashMap<String, Integer> attribLocations = new HashMap();

    public UniformShaderProgram(String defineCode) {
        super(defineCode);
    }

    public final void setUniform(String key, Float value) {
        this.uniformValues.put(key, value);
    }

    public final void setUniform(String key, Integer value) {
        this.uniformValues.put(key, value);
    }

    public final void setUniform(String key, a_2 value) {
        this.uniformValues.put(key, value);
    }

    @Override
    public final void a(int program) {
        super.a(program);
        Iterator keys = this.uniformValues.keySet().iterator();
        int location;
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // The location comes from the base class's a(program, key) rather than directly from
            // GLES20.
            location = this.a(program, key);
            this.uniformLocations.put(key, location);
        }
        keys = this.attribBuffers.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            location = GLES20.glGetAttribLocation(program, key);
            GLES20.glEnableVertexAttribArray(location);
            this.attribLocations.put(key, location);
        }
    }

    @Override
    public void a() {
        super.a();
        Iterator keys = this.uniformValues.keySet().iterator();
        a_2 m;
        String key;
        // The outer while(true) runs once: the inner loop uploads the uniforms, the attribute loop
        // follows, and return ends it. continue only moves on to the next key.
        while (true) {
            while (keys.hasNext()) {
                key = (String) keys.next();
                // A key with no cached location, that is one set after a(int), is skipped; a
                // cached -1 is skipped by the next check.
                if (this.uniformLocations.get(key) != null) {
                    int location = this.uniformLocations.get(key).intValue();
                    if (location >= 0) {
                        Object value = this.uniformValues.get(key);
                        // The runtime type picks the call: Float uses glUniform1f, org.b.h.a.a
                        // glUniform2fv, the matrix type glUniformMatrix4fv with the array from
                        // m.d(), float[] glUniformMatrix3fv (which reads 9 values), org.b.h.a.b
                        // glUniform3fv, and Integer glUniform1i. Any other type is ignored.
                        if (value instanceof Float) {
                            GLES20.glUniform1f(location, ((Float) value).floatValue());
                        } else if (value instanceof org.b.h.a.a) {
                            // Both fields are cast to float before the upload.
                            FloatBuffer buf = FloatBuffer.wrap(new float[]{(float) ((org.b.h.a.a) value).a, (float) ((org.b.h.a.a) value).b});
                            GLES20.glUniform2fv(location, 1, buf);
                        } else if (value instanceof a_2) {
                            m = (a_2) value;
                            GLES20.glUniformMatrix4fv(location, 1, false, m.d(), 0);
                        } else if (value instanceof float[]) {
                            float[] m33 = (float[]) value;
                            GLES20.glUniformMatrix3fv(location, 1, false, m33, 0);
                        } else if (value instanceof org.b.h.a.b) {
                            FloatBuffer buf = FloatBuffer.wrap(new float[]{(float) ((org.b.h.a.b) value).a_3, (float) ((org.b.h.a.b) value).b_3, (float) ((org.b.h.a.b) value).c});
                            GLES20.glUniform3fv(location, 1, buf);
                        } else if (value instanceof Integer) {
                            GLES20.glUniform1i(location, ((Integer) value).intValue());
                        }
                        continue;
                    }
                }
            }
            keys = this.attribBuffers.keySet().iterator();
            while (keys.hasNext()) {
                key = (String) keys.next();
                int attribLocation = this.attribLocations.get(key).intValue();
                if (attribLocation >= 0) {
                    // Each attribute is read as 2 floats per vertex from its stored FloatBuffer,
                    // with stride 0 meaning tightly packed.
                    GLES20.glVertexAttribPointer(attribLocation, 2, GLES20.GL_FLOAT, false, 0, this.attribBuffers.get(key));
                }
            }
            return;
        }
    }
}
