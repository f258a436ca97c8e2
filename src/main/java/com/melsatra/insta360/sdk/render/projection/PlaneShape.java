/*
 * Builds a flat rectangle whose width is radius times ratio and whose height keeps the source's
 * aspect ratio, then makes one image and one video material for it. The ratio comes from a
 * TextureSource's own size or from metadata fetched by the source's data string and type. Both
 * fragment programs push the texture matrix on each pass.
 */
package com.melsatra.insta360.sdk.render.projection;

import android.util.Log;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;
import com.melsatra.insta360.sdk.render.c.a.UniformShaderProgram;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;

import org.b.c_2;

public final class PlaneShape extends MetadataSphere {

    private float radius = 400;
    private float offsetY = 0f;
    /**
     * Multiplier applied to radius to get the plane's width.
     */
    private float ratio;

    public PlaneShape(String name, float ratio, float radius, float offsetY) {
        super(name);
        this.ratio = ratio;
        this.radius = radius;
        this.offsetY = offsetY;
    }

    @Override
    public void createModel(BasePanoRenderer renderer, DataSource source) {
        try {
            float textureRate;
            if (source instanceof TextureSource) {
                textureRate = ((TextureSource) source).width * 1f / ((TextureSource) source).height;
            } else {
                ARMetadata metaData = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
                textureRate = metaData.getWidth() * 1f / metaData.getHeight();
            }
            Log.i("eeeeee", "textureRate:" + textureRate);
            // With radius 400 and ratio 1.5 the width is 600; a 1920x1080 source gives a rate near
            // 1.778, so the height below comes to 337.5.
            float width = radius * ratio;
            // 净高度
            float height = width / textureRate;
            meshes = new c_2[]{
                    new org.b.j.c(width, height, 100, 50),
            };
            Log.i("eeeeee", "height:" + height);
            meshes[0].a(true);
            // No half-height is added, so the plane is offset by offsetY alone, unlike the
            // cylinder shape.
            meshes[0].setVerticalOffset(offsetY);
            addNode("plane", meshes[0]);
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
        // After super, the override sets uTextureMatrix from the shape's texture on each call and
        // skips it while texture is null.
        UniformShaderProgram imageFragmentShaderProgram = new UniformShaderProgram(imageFragmentShader) {
            @Override
            public void a() {
                super.a();
                if (PlaneShape.this.texture != null) {
                    b("uTextureMatrix", PlaneShape.this.texture.a().d());
                }
            }
        };
        imageFragmentShaderProgram.m = false;
        // 视频片段着色器
        String videoFragmentShader = ShaderUtils.toExternalOesShader(imageFragmentShader);
        // This program is derived from the image source, so it gets the same uniform and the same
        // override.
        UniformShaderProgram videoFragmentShaderProgram = new UniformShaderProgram(videoFragmentShader) {
            @Override
            public void a() {
                super.a();
                if (PlaneShape.this.texture != null) {
                    b("uTextureMatrix", PlaneShape.this.texture.a().d());
                }
            }
        };
        videoFragmentShaderProgram.m = false;
        // 创建材质
        org.b.g.a_2 imageMaterial = new org.b.g.a_2(name, vertexShader, imageFragmentShaderProgram);
        imageMaterial.e = 0;
        imageMaterials[0] = imageMaterial;
        // Both materials reuse the one vertex shader and the given name.
        org.b.g.a_2 videoMaterial = new org.b.g.a_2(name, vertexShader, videoFragmentShaderProgram);
        videoMaterial.e = 0;
        videoMaterials[0] = videoMaterial;
    }
}
