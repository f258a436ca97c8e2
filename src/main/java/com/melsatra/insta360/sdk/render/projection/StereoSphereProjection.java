/*
 * Stereo sphere projection: isStereo reports true and createModel attaches two org.b.j.d meshes of
 * radius 800, named "sphere.0" and "sphere.1". createMaterials builds one image material and one
 * video material per mesh. Each pair shares a fresh simple vertex shader, and its fragment shaders
 * carry a fixed "index" of 0 or 1. applyTexture pairs material i with meshes[i].
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.gl.shader.PanoFragmentShader;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;

import org.b.c_2;

public final class StereoSphereProjection extends ParentNode {

    public StereoSphereProjection(String camera) {
        super(camera);
    }

    @Override
    public final boolean isStereo() {
        return true;
    }

    @Override
    public final void createModel(BasePanoRenderer renderer, DataSource source) {
        // radius = 800
        float radius = 800.0F;
        // Unlike SphereProjection, these meshes get no 90 about Y and no copy of reverseResult or
        // R_2.
        meshes = new c_2[2];
        meshes[0] = new org.b.j.d(radius, 100, 50);
        meshes[0].n();
        meshes[0].a(true);
        super.appendNode("sphere.0", meshes[0]);

        meshes[1] = new org.b.j.d(radius, 100, 50);
        meshes[1].n();
        meshes[1].a(true);
        super.appendNode("sphere.1", meshes[1]);
    }

    @Override
    public final void createMaterials(String sceneName, DataSource source) {
        imageMaterials = new org.b.g.a_2[2];
        videoMaterials = new org.b.g.a_2[2];

        // one material pair per eye, selected in the shader through "index"
        for (int i = 0; i < 2; ++i) {

            // A new vertex shader is made for each eye; within one eye the image and video
            // materials share it.
            org.b.g.c.e vertexShader = new org.b.g.c.e(R.raw.simple_vertex_shader);

            String fs = org.b.n.i.a(R.raw.pano_3d_image_fragment_shader);
            PanoFragmentShader fragmentShader = new PanoFragmentShader(fs) {

                @Override
                public final void a() {
                    // Only the texture matrix is bound here; unlike SphereProjection, no pre or
                    // post rotation uniforms are set.
                    super.a();

                    if (texture != null) {
                        b("uTextureMatrix", texture.a().d());
                    }
                }

            };

            String ofs = ShaderUtils.toExternalOesShader(fs);
            PanoFragmentShader fragmentShaderOes = new PanoFragmentShader(ofs) {

                @Override
                public final void a() {
                    super.a();

                    if (texture != null) {
                        b("uTextureMatrix", texture.a().d());
                    }
                }

            };

            vertexShader.m = false;
            fragmentShader.m = false;
            fragmentShaderOes.m = false;

            // Eye index 0 or 1 is fixed at creation; material i pairs with meshes[i] in
            // applyTexture.
            fragmentShader.a("index", Integer.valueOf(i));
            // Both variants of eye i get the same index, so switching between image and video
            // keeps the eye.
            fragmentShaderOes.a("index", Integer.valueOf(i));

            org.b.g.a_2 imagePip = new org.b.g.a_2(sceneName, vertexShader, fragmentShader);
            imagePip.e = 0;
            imageMaterials[i] = imagePip;

            org.b.g.a_2 videoPip = new org.b.g.a_2(sceneName, vertexShader, fragmentShaderOes);
            videoPip.e = 0;
            videoMaterials[i] = videoPip;
        }
    }

}
