// Stand-in for the 3D engine org.b (not served by any registry): shader base: source text, declared variables, no GL.
package org.b.g.c;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class b {
    /** Variable type. */
    public enum a { VEC2 }

    /** A shader variable. */
    public static class o {
        public final String name;
        public final a type;
        final b shader;

        o(b shader, String name, a type) {
            this.shader = shader;
            this.name = name;
            this.type = type;
        }
    }

    /** A vec2 variable. */
    public static class q extends o {
        q(b shader, String name) {
            super(shader, name, a.VEC2);
        }

        /** Writes "this = v;" into the shader's main(). */
        public void e(o v) {
            shader.body.append(name).append(" = ").append(v.name).append(";\n");
        }
    }

    /** Whether main() is built from the declared variables (false: the source text is used as it is). */
    public boolean m = true;
    protected String source;
    protected int program;
    final Map<String, o> attributes = new LinkedHashMap<>();
    final Map<String, o> varyings = new LinkedHashMap<>();
    final StringBuilder body = new StringBuilder();

    protected b(String source) {
        this.source = source;
    }

    protected b(int rawResource) {
        this(org.b.n.i.a(rawResource));
    }

    /** Declares the variables; called once before the program is built. */
    public void b() {
        attributes.clear();
        varyings.clear();
        body.setLength(0);
    }

    /** Builds main(); called after b() when m is set. */
    public void c() {
    }

    /** Takes the linked program. */
    public void a(int program) {
        this.program = program;
    }

    /** Sets the uniforms before a draw. */
    public void a() {
    }

    public o b(String name, a type) {
        o v = new q(this, name);
        attributes.put(name, v);
        return v;
    }

    public o c(String name, a type) {
        o v = new q(this, name);
        varyings.put(name, v);
        return v;
    }

    /** The shader text: the source, or the built declarations and main() when m is set. */
    public String getShaderString() {
        if (!m) {
            return source;
        }
        StringBuilder s = new StringBuilder(source == null ? "" : source);
        for (o v : attributes.values()) {
            s.append("attribute vec2 ").append(v.name).append(";\n");
        }
        for (o v : varyings.values()) {
            s.append("varying vec2 ").append(v.name).append(";\n");
        }
        return s.append("void main() {\n").append(body).append("}\n").toString();
    }
}
