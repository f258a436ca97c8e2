/*
 * Single-eye sphere projection. createModel builds one org.b.j.d mesh of radius 800, applies 90
 * about Y and names it "sphere". createMaterials pairs a simple vertex shader with the spherical
 * image fragment shader and with its external-OES form. On every a() call each fragment shader
 * binds the texture matrix when a texture is present, then a fixed -90 about Y and the current pre
 * and post rotations. pick delegates to the mesh once it exists.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.gl.shader.PanoFragmentShader;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;

import java.util.Stack;

import org.b.c_2;

public final class SphereProjection extends ParentNode {

    public SphereProjection(String camera) {
        super(camera);
    }

    @Override
    public final void createModel(BasePanoRenderer renderer, DataSource source) {
        // radius = 800
        float radius = 800.0F;
        meshes = new c_2[1];
        meshes[0] = new org.b.j.d(radius, 100, 50);
        meshes[0].n();
        meshes[0].a(org.b.h.a.b.a.Y, 90);
        meshes[0].a(true);
        addNode("sphere", meshes[0]);
        // Copies reverseResult and R_2 from the projection onto the mesh.
        meshes[0].reverseResult = reverseResult;
        meshes[0].R_2 = R_2;

    }

    @Override
    public final void createMaterials(String sceneName, DataSource source) {
        imageMaterials = new org.b.g.a_2[1];
        videoMaterials = new org.b.g.a_2[1];

        org.b.g.c.e vertexShader = new org.b.g.c.e(R.raw.simple_vertex_shader);
        vertexShader.m = false;

        // Built once and captured by both shaders; its -90 about Y has the opposite sign of the 90
        // applied to the mesh in createModel.
        final org.b.h.a_2 rotation = new org.b.h.a_2();
        rotation.a(org.b.h.a.b.a.Y, -90);

        String fs = org.b.n.i.a(R.raw.spherical_image_fragment_shader);
        PanoFragmentShader fragmentShader = new PanoFragmentShader(fs) {

            @Override
            public final void a() {
                super.a();

                if (texture != null) {
                    b("uTextureMatrix", texture.a().d());
                }

                // The three matrices are read each time a() runs rather than cached in the shader.
                b("uRotMat", rotation.d());
                b("uPreRotation", preRotation.d());
                b("uPostRotation", postRotation.d());
            }

        };
        fragmentShader.m = false;

        String ofs = ShaderUtils.toExternalOesShader(fs);
        PanoFragmentShader fragmentShaderOes = new PanoFragmentShader(ofs) {

            @Override
            public final void a() {
                super.a();

                if (texture != null) {
                    b("uTextureMatrix", texture.a().d());
                }

                // Mirrors the image shader's uniforms; keep both lists in step so image and video
                // look the same.
                b("uRotMat", rotation.d());
                b("uPreRotation", preRotation.d());
                b("uPostRotation", postRotation.d());
            }

        };
        fragmentShaderOes.m = false;

        org.b.g.a_2 pip = new org.b.g.a_2(sceneName, vertexShader, fragmentShader);
        pip.e = 0;
        imageMaterials[0] = pip;

        pip = new org.b.g.a_2(sceneName, vertexShader, fragmentShaderOes);
        pip.e = 0;
        videoMaterials[0] = pip;
    }

    @Override
    public final synchronized Stack<org.b.h.a.b> pick(double screenX, double screenY, int[] screenSize) {
        if (meshes != null && meshes.length > 0 && meshes[0] != null) {
            return ((org.b.j.d) meshes[0]).a(screenX, screenY, screenSize);
        }

        return null;
    }
}
