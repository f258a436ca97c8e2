/*
 * Lays out one FishEyePlane for each lens of the source's fisheye texture, stacked vertically, and
 * builds a matching image and video material for each lens. createModel must run before
 * createMaterials, because the materials read width and radius from meshes[0]. updateModel later
 * copies each lens from the source into its mesh, so every mesh index must still be a valid lens
 * index in the new texture.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;
import com.melsatra.insta360.sdk.render.effect.SolverFactory;
import com.melsatra.insta360.sdk.render.mesh.FishEyePlane;
import com.melsatra.insta360.sdk.render.c.a.UniformShaderProgram;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;

import org.b.c_2;

/**
 * 平面图形
 */
public final class StitchParallaxShape extends AbstractProjection {

    private StitchParallaxShape(String name) {
        super(name);
        // width is passed as both size arguments, truncated to int, so a width of 512.5 gives 512
        // and 512.
        camera = SolverFactory.createSolver(name, (int) width, (int) width);
    }

    @SuppressWarnings("unused")
    public StitchParallaxShape(String name, byte mode) {
        this(name);
    }

    @Override
    public void createModel(BasePanoRenderer renderer, DataSource source) {
        FishEyeTexture sourceTexture = source.getTexture();
        // There is one mesh for each lens: a count of 0 leaves an empty array and adds no nodes,
        // and a null texture throws NullPointerException.
        meshes = new c_2[sourceTexture.count];
        for (int i = 0; i < sourceTexture.count; i++) {
            meshes[i] = new FishEyePlane(sourceTexture.getLens(i), height);
            meshes[i].a(true);
            // Every lens is added under the same name, "plane".
            addNode("plane", meshes[i]);
            // With two lenses the offsets are -height/2 and height/2, so the planes sit one above
            // the other around zero.
            meshes[i].setVerticalOffset(height * i - height / 2);
            meshes[i].R_2 = R_2;
            meshes[i].reverseResult = reverseResult;
        }
    }

    @Override
    public void createMaterials(String name, final DataSource source) {
        FishEyeTexture sourceTexture = source.getTexture();
        imageMaterials = new org.b.g.a_2[sourceTexture.count];
        videoMaterials = new org.b.g.a_2[sourceTexture.count];
        for (int i = 0; i < sourceTexture.count; i++) {
            // 顶点着色器
            org.b.g.c.e vertexShader = new org.b.g.c.e(R.raw.simple_vertex_shader);
            // 图片片段着色器
            String imageFragmentShader = org.b.n.i.a(R.raw.stitch_parallax_plane_image_fragment_shader);
            UniformShaderProgram imageFragmentShaderProgram = new UniformShaderProgram(imageFragmentShader) {
                @Override
                public void a() {
                    super.a();
                    if (StitchParallaxShape.this.texture != null) {
                        b("uTextureMatrix", StitchParallaxShape.this.texture.a().d());
                    }
                }
            };
            // 视频片段着色器
            String videoFragmentShader = ShaderUtils.toExternalOesShader(imageFragmentShader);
            UniformShaderProgram videoFragmentShaderProgram = new UniformShaderProgram(videoFragmentShader) {
                @Override
                public void a() {
                    super.a();
                    if (StitchParallaxShape.this.texture != null) {
                        b("uTextureMatrix", StitchParallaxShape.this.texture.a().d());
                    }
                }
            };
            vertexShader.m = false;
            imageFragmentShaderProgram.m = false;
            videoFragmentShaderProgram.m = false;
            // The size uniforms come from meshes[0] for every lens, and here they are set once
            // rather than on each pass.
            imageFragmentShaderProgram.setUniform("uWidth", ((FishEyePlane) meshes[0]).getWidth());
            imageFragmentShaderProgram.setUniform("uHeight", ((FishEyePlane) meshes[0]).getRadius());
            // Both programs get the same clip angle and the same rx matrix instance.
            imageFragmentShaderProgram.setUniform("uClipAngle", 200f);
            org.b.h.a_2 rx = new org.b.h.a_2();
            rx.a(org.b.h.a.b.e, -90.0);
            imageFragmentShaderProgram.setUniform("uRotMat", rx);
            videoFragmentShaderProgram.setUniform("uWidth", ((FishEyePlane) meshes[0]).getWidth());
            videoFragmentShaderProgram.setUniform("uHeight", ((FishEyePlane) meshes[0]).getRadius());
            videoFragmentShaderProgram.setUniform("uClipAngle", 200f);
            videoFragmentShaderProgram.setUniform("uRotMat", rx);
            // 创建材质
            org.b.g.a_2 imageMaterial = new org.b.g.a_2(name, vertexShader, imageFragmentShaderProgram);
            imageMaterial.e = 0;
            imageMaterials[i] = imageMaterial;
            org.b.g.a_2 videoMaterial = new org.b.g.a_2(name, vertexShader, videoFragmentShaderProgram);
            videoMaterial.e = 0;
            videoMaterials[i] = videoMaterial;
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, DataSource source) {
        super.updateModel(renderer, source);
        if (source != null) {
            // A null source skips the lens refresh; otherwise getLens(i) is read for each mesh
            // index in turn.
            for (int i = 0; i < meshes.length; i++) {
                ((FishEyePlane) meshes[i]).setLens(source.getTexture().getLens(i));
            }
        }
    }
}
