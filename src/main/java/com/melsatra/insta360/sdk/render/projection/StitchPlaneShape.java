/*
 * Draws the whole fisheye texture on a single SphereMesh2, built with the shape's height and its
 * pre and post rotations. Image and video programs send arc size and rotation uniforms on each
 * pass. createMaterials casts meshes[0], so createModel must run first. The rotation setters and
 * updateModel push changes into the mesh and set its aq field to true, while the shaders read the
 * rotation fields again on each pass.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;
import com.melsatra.insta360.sdk.render.mesh.SphereMesh2;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;

/**
 * 平面图形
 */
public final class StitchPlaneShape extends AbstractProjection {

    public StitchPlaneShape(String name) {
        super(name);
    }

    @SuppressWarnings("unused")
    public StitchPlaneShape(String name, byte mode) {
        this(name);
        // This constructor differs only by passing the Z axis constant and 90 to preRotation; mode
        // itself is unused.
        preRotation.a(org.b.h.a.b.a.Z, 90.0);
    }

    @Override
    public void createModel(BasePanoRenderer renderer, DataSource source) {
        FishEyeTexture sourceTexture = source.getTexture();
        meshes = new SphereMesh2[1];
        // The mesh receives preRotation and postRotation as they stand at this call; later changes
        // reach it through the setters below.
        meshes[0] = new SphereMesh2(sourceTexture, height, preRotation, postRotation);
        meshes[0].a(true);
        addNode("plane", meshes[0]);
        meshes[0].R_2 = R_2;
        meshes[0].reverseResult = reverseResult;
    }

    @Override
    public void createMaterials(String name, DataSource source) {
        imageMaterials = new org.b.g.a_2[1];
        videoMaterials = new org.b.g.a_2[1];
        final SphereMesh2 mesh = (SphereMesh2) meshes[0];
        // This matrix is built once and captured by both programs, so uRotMat does not change
        // after this call.
        final org.b.h.a_2 rotMat = new org.b.h.a_2();
        rotMat.a(org.b.h.a.b.e, -90.0);
        // 顶点着色器
        org.b.g.c.e vertexShader = new org.b.g.c.e(R.raw.simple_vertex_shader);
        // 图片片段着色器
        String imageFragmentShader = org.b.n.i.a(R.raw.stitch_plane_image_fragment_shader);
        // Arc width and height are read from the mesh on each pass, so values it reports after
        // later changes are sent without rebuilding the materials; uBlendAngle is always 0.
        org.b.g.c.c imageFragmentShaderProgram = new org.b.g.c.c(imageFragmentShader) {
            @Override
            public void a() {
                super.a();
                if (StitchPlaneShape.this.texture != null) {
                    b("uTextureMatrix", StitchPlaneShape.this.texture.a().d());
                }
                a("uWidth", mesh.getArcWidth());
                a("uHeight", mesh.getArcHeight());
                a("uBlendAngle", 0f);
                b("uRotMat", rotMat.d());
                b("uPreRotation", preRotation.d());
                b("uPostRotation", postRotation.d());
            }
        };
        // 视频片段着色器
        String videoFragmentShader = ShaderUtils.toExternalOesShader(imageFragmentShader);
        // It sends the same uniforms as the image program; only the fragment source differs.
        org.b.g.c.c videoFragmentShaderProgram = new org.b.g.c.c(videoFragmentShader) {
            @Override
            public void a() {
                super.a();
                if (StitchPlaneShape.this.texture != null) {
                    b("uTextureMatrix", StitchPlaneShape.this.texture.a().d());
                }
                a("uWidth", mesh.getArcWidth());
                a("uHeight", mesh.getArcHeight());
                a("uBlendAngle", 0f);
                b("uRotMat", rotMat.d());
                b("uPreRotation", preRotation.d());
                b("uPostRotation", postRotation.d());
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

    @Override
    public void setPreRotation(org.b.h.a_2 rotation) {
        super.setPreRotation(rotation);
        // Before createModel, meshes is null, so the rotation goes only to the superclass.
        if (meshes != null) {
            ((SphereMesh2) meshes[0]).preTransform = rotation;
            ((SphereMesh2) meshes[0]).aq = true;
        }
    }

    @Override
    public void setPostRotation(org.b.h.a_2 rotation) {
        super.setPostRotation(rotation);
        if (meshes != null) {
            ((SphereMesh2) meshes[0]).postTransform = rotation;
            ((SphereMesh2) meshes[0]).aq = true;
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, DataSource source) {
        super.updateModel(renderer, source);
        if (source != null) {
            SphereMesh2 mesh = (SphereMesh2) meshes[0];
            FishEyeTexture texture = source.getTexture();
            // lensParams is replaced only when both sides are non-null and not equal, so an
            // unchanged texture leaves aq untouched, and a mesh with null lensParams is never
            // updated here.
            if (mesh.lensParams != null && texture != null) {
                if (!mesh.lensParams.equals(texture)) {
                    mesh.lensParams = texture;
                    mesh.aq = true;
                }
            }
        }
    }
}
