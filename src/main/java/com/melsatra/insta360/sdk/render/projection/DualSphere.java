/*
 * Builds a stereo pair of two meshes with identical arguments and gives each its own image and
 * video material. createModel fills `meshes` and attaches them as "sphere.0" and "sphere.1".
 * createMaterials fills two-slot material arrays indexed the same way. In each slot, the image and
 * video materials share one vertex shader. Their fragment shaders differ only in the external OES
 * conversion, and both carry that slot's "index" uniform.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;
import com.melsatra.insta360.sdk.render.c.a.UniformShaderProgram;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;

import org.b.c_2;
import org.b.g.a_2;
import org.b.n.i;

/**
 * 3D模式
 */
public final class DualSphere extends ParentNode {

    public DualSphere(String name) {
        super(name);
    }

    @Override
    public final void createModel(BasePanoRenderer renderer, DataSource dataSource) {
        // Both meshes use the same constructor arguments, so nothing but their slot (and the
        // "index" uniform given to their materials) tells them apart.
        meshes = new c_2[2];
        meshes[0] = new org.b.j.d(800.0F, 100, 50);
        meshes[0].n();
        meshes[0].a(true);
        appendNode("sphere." + 0, meshes[0]);
        meshes[1] = new org.b.j.d(800.0F, 100, 50);
        meshes[1].n();
        meshes[1].a(true);
        appendNode("sphere." + 1, meshes[1]);
    }

    @Override
    public final boolean isStereo() {
        return true;
    }

    @Override
    public final void createMaterials(final String directory, DataSource dataSource) {
        imageMaterials = new a_2[2];
        videoMaterials = new a_2[2];
        // Each pass creates fresh shader objects, so the two slots share no shader instance.
        for (int index = 0; index < 2; ++index) {
            org.b.g.c.e vsh = new org.b.g.c.e(R.raw.simple_vertex_shader);
            String fragmentShader = i.a(R.raw._3d_image_fragment_shader);
            final UniformShaderProgram fsh_img = new UniformShaderProgram(fragmentShader) {
                @Override
                public final void a() {
                    super.a();
                    // The texture may still be null when the program runs; uTextureMatrix is then
                    // not pushed this time.
                    if (DualSphere.this.texture != null) {
                        b("uTextureMatrix", DualSphere.this.texture.a().d());
                    }
                }
            };
            // fsh_img has already taken the plain source, so this reassignment only changes what
            // fsh_vid is built from.
            fragmentShader = ShaderUtils.toExternalOesShader(fragmentShader);
            final UniformShaderProgram fsh_vid = new UniformShaderProgram(fragmentShader) {
                @Override
                public final void a() {
                    super.a();
                    if (DualSphere.this.texture != null) {
                        b("uTextureMatrix", DualSphere.this.texture.a().d());
                    }
                }
            };
            vsh.m = false;
            fsh_img.m = false;
            fsh_vid.m = false;
            // The fragment source is the same for slot 0 and slot 1; this uniform (0 or 1) is the
            // only value that separates them.
            fsh_img.setUniform("index", index);
            fsh_vid.setUniform("index", index);
            a_2 pipe_composite;
            // The image and video materials of one slot share the same vsh instance.
            pipe_composite = new a_2(directory, vsh, fsh_img);
            pipe_composite.e = 0;
            imageMaterials[index] = pipe_composite;
            pipe_composite = new a_2(directory, vsh, fsh_vid);
            pipe_composite.e = 0;
            videoMaterials[index] = pipe_composite;
        }
    }

}
