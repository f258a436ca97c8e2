/*
 * Builds a flat mesh from the inherited width and height and gives it image and video fragment
 * programs that send size, rotation and vector uniforms on every pass. createModel adds the mesh
 * as the "plane" node. The uniforms read width, height, preRotation, postRotation and vector when
 * each pass runs, so createMaterials copies none of them.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;

import org.b.c_2;

/**
 * 平面图形
 */
public final class PlanarImageShape extends AbstractProjection {

    /**
     * Its three components are sent as uVector on each pass, so assigning a new value here changes
     * the next frame's uniform.
     */
    org.b.h.a.b vector = org.b.h.a.b.g;

    public PlanarImageShape(String name, float radius) {
        // radius reaches the superclass both as a float and truncated to an int, so 400.7 arrives
        // as 400.7 and as 400.
        super(name, radius, (int) radius);
    }

    @Override
    public void createModel(BasePanoRenderer renderer, DataSource source) {
        meshes = new c_2[]{
                new org.b.j.c(width, height, 100, 50),
        };
        meshes[0].a(true);
        addNode("plane", meshes[0]);
        meshes[0].R_2 = R_2;
        meshes[0].reverseResult = reverseResult;
    }

    @Override
    public void createMaterials(final String name, final DataSource source) {
        imageMaterials = new org.b.g.a_2[1];
        videoMaterials = new org.b.g.a_2[1];
        // This matrix is built once for each createMaterials call and captured by both programs,
        // so uRotMat stays fixed while the pre and post rotations are read again from the fields.
        final org.b.h.a_2 rx = new org.b.h.a_2();
        rx.a(org.b.h.a.b.f, 180.0);
        // 顶点着色器
        org.b.g.c.e vertexShader = new org.b.g.c.e(R.raw.simple_vertex_shader);
        // 图片片段着色器
        String imageFragmentShader = org.b.n.i.a(R.raw.planar_image_fragment_shader);
        // The override reads fields rather than copies, so a rotation stored in preRotation or
        // postRotation after this call reaches the shader on the next pass; uTest is always sent
        // as 0.
        org.b.g.c.c imageFragmentShaderProgram = new org.b.g.c.c(imageFragmentShader) {
            @Override
            public void a() {
                super.a();
                if (PlanarImageShape.this.texture != null) {
                    b("uTextureMatrix", PlanarImageShape.this.texture.a().d());
                }
                a("uWidth", width);
                a("uHeight", height);
                b("uRotMat", rx.d());
                b("uPreRotation", preRotation.d());
                b("uPostRotation", postRotation.d());
                a("uVector", new float[]{(float) vector.a_3, (float) vector.b_3, (float) vector.c});
                a("uTest", 0);
            }
        };
        // 视频片段着色器
        String videoFragmentShader = ShaderUtils.toExternalOesShader(imageFragmentShader);
        // It sends the same uniforms as the image program; only its fragment source differs.
        org.b.g.c.c videoFragmentShaderProgram = new org.b.g.c.c(videoFragmentShader) {
            @Override
            public void a() {
                super.a();
                if (PlanarImageShape.this.texture != null) {
                    b("uTextureMatrix", PlanarImageShape.this.texture.a().d());
                }
                a("uWidth", width);
                a("uHeight", height);
                b("uRotMat", rx.d());
                b("uPreRotation", preRotation.d());
                b("uPostRotation", postRotation.d());
                a("uVector", new float[]{(float) vector.a_3, (float) vector.b_3, (float) vector.c});
                a("uTest", 0);
            }
        };
        vertexShader.m = false;
        imageFragmentShaderProgram.m = false;
        videoFragmentShaderProgram.m = false;
        // 创建材质
        org.b.g.a_2 imageMaterial = new org.b.g.a_2(name, vertexShader, imageFragmentShaderProgram);
        imageMaterial.e = 0;
        imageMaterials[0] = imageMaterial;
        org.b.g.a_2 videoMaterial = new org.b.g.a_2(name, vertexShader, videoFragmentShaderProgram);
        videoMaterial.e = 0;
        videoMaterials[0] = videoMaterial;
    }
}
