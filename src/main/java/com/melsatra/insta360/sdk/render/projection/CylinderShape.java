/*
 * Builds a partial cylinder whose height follows the source's width-to-height ratio, then makes
 * one image and one video material for it. The ratio comes from a TextureSource's own size or from
 * metadata looked up by the source's data string and type. The RingMesh is added as the "cylinder"
 * node, and both fragment programs send the texture's matrix on each pass.
 */
package com.melsatra.insta360.sdk.render.projection;

import android.util.Log;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;
import com.melsatra.insta360.sdk.render.mesh.RingMesh;
import com.melsatra.insta360.sdk.render.c.a.UniformShaderProgram;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;

import org.b.c_2;

public final class CylinderShape extends MetadataSphere {

    private float radius = 400;
    private float offsetY = 0f;

    private float arcFraction;

    public CylinderShape(String name, float arcFraction, float radius, float offsetY) {
        super(name);
        this.arcFraction = arcFraction;
        this.radius = radius;
        this.offsetY = offsetY;
    }

    @Override
    public void createModel(BasePanoRenderer renderer, DataSource source) {
        try {
            float textureRate;
            if (source instanceof TextureSource) {
                // Multiplying by 1f forces float division, so a 1920x960 source gives 2.0; a zero
                // height gives Infinity, which later makes the mesh height 0.
                textureRate = ((TextureSource) source).width * 1f / ((TextureSource) source).height;
            } else {
                ARMetadata metaData = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
                textureRate = metaData.getWidth() * 1f / metaData.getHeight();
            }
            Log.i("eeeeee", "textureRate:" + textureRate);
            // 净高度
            float height = (float) Math.PI / textureRate * 2 * radius * 1.02f;
            // For a 2:1 source and radius 400: π / 2 * 2 * 400 * 1.02 ≈ 1281.8 for a full circle,
            // and arcFraction 0.5 halves that to about 640.9.
            height = height * arcFraction;
            // The second RingMesh argument is 100 / arcFraction truncated, so 0.5 gives 200 and a
            // full circle gives 100.
            meshes = new c_2[]{
                    new RingMesh(radius, (int) (100f / arcFraction), height, arcFraction),
            };
            Log.i("eeeeee", "height:" + height);
            meshes[0].a(true);
            // The value passed with the Y axis constant is -(1 - arcFraction) * 180, so 0.5 gives
            // -90 and a full circle gives 0.
            meshes[0].a(org.b.h.a.b.a.Y, -(1 - arcFraction) * 360 / 2);
            // Half the height plus offsetY, so a height of 640.9 with offsetY 0 gives about 320.4.
            meshes[0].setVerticalOffset(height / 2 + offsetY);
            addNode("cylinder", meshes[0]);
            meshes[0].reverseResult = reverseResult;
            meshes[0].R_2 = R_2;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createMaterials(String name, DataSource source) {
        imageMaterials = new org.b.g.a_2[1];
        videoMaterials = new org.b.g.a_2[1];
        // 顶点着色器
        org.b.g.c.e vertexShader = new org.b.g.c.e(R.raw.simple_vertex_shader);
        vertexShader.m = false;
        // 图片片段着色器
        String imageFragmentShader = org.b.n.i.a(R.raw.simple_fragment_shader);
        // After super, the override sets uTextureMatrix from the shape's current texture on each
        // call and skips it while texture is null.
        UniformShaderProgram imageFragmentShaderProgram = new UniformShaderProgram(imageFragmentShader) {
            @Override
            public void a() {
                super.a();
                if (CylinderShape.this.texture != null) {
                    b("uTextureMatrix", CylinderShape.this.texture.a().d());
                }
            }
        };
        imageFragmentShaderProgram.m = false;
        // 视频片段着色器
        String videoFragmentShader = ShaderUtils.toExternalOesShader(imageFragmentShader);
        // This program is built from the image fragment source, so it reads the same uniforms and
        // uses the same override.
        UniformShaderProgram videoFragmentShaderProgram = new UniformShaderProgram(videoFragmentShader) {
            @Override
            public void a() {
                super.a();
                if (CylinderShape.this.texture != null) {
                    b("uTextureMatrix", CylinderShape.this.texture.a().d());
                }
            }
        };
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
