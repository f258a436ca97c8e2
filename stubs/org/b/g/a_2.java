// Stand-in for the 3D engine org.b (not served by any registry): material (shaders + textures), kept in memory, no GL.
package org.b.g;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    /** Most textures one material takes. */
    private static final int MAX_TEXTURES = 8;
    private static int programs;

    /** Color influence. */
    public float e = 1;
    private final String name;
    private final org.b.g.c.e vertexShader;
    private final org.b.g.c.c fragmentShader;
    private final List<org.b.g.d.a> textures = new ArrayList<>();
    private int program;
    private String[] shaderText;

    public a_2(String name) {
        this(name, null, null);
    }

    public a_2(String name, org.b.g.c.e vertexShader, org.b.g.c.c fragmentShader) {
        this.name = name;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        b.forRenderer(name).materials.add(this);
    }

    /** Sets the color influence. */
    public void a(float influence) {
        e = influence;
    }

    public void a(org.b.g.d.a texture) throws org.b.g.d.a.b {
        if (textures.size() >= MAX_TEXTURES) {
            throw new org.b.g.d.a.b("Material " + name + " holds " + MAX_TEXTURES + " textures already");
        }
        textures.add(texture);
    }

    /** Removes all textures. */
    public void h() {
        textures.clear();
    }

    /** Builds the program on first use, then sets the shaders' uniforms and the textures for a draw. */
    public void draw() {
        if (vertexShader == null || fragmentShader == null) {
            return;
        }
        if (program == 0) {
            org.b.g.c.b[] shaders = {vertexShader, fragmentShader};
            shaderText = new String[2];
            program = ++programs;
            for (int i = 0; i < 2; i++) {
                shaders[i].b();
                if (shaders[i].m) {
                    shaders[i].c();
                }
                shaderText[i] = shaders[i].getShaderString();
                shaders[i].a(program);
            }
        }
        vertexShader.a();
        fragmentShader.a();
        for (org.b.g.d.a texture : textures) {
            texture.upload();
        }
    }

    /** Forgets the built program (a new GL context needs it built again). */
    void reset() {
        program = 0;
    }
}
