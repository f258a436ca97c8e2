/*
 * Builds two SphereMesh halves that share the source's fish-eye texture and postRotation. Each
 * half has its own pre-matrix, turned 90 or 270 degrees about Z. createMaterials needs the meshes
 * from createModel. It hangs two logo-bearing children on each half, then builds a per-mesh image
 * and video material from the stitch fragment shader. That shader is fed the lens blend width and
 * the mesh index. updateModel later hands both halves the new texture.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.lens.Lens;
import com.melsatra.insta360.arutils.utils.Logger;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;
import com.melsatra.insta360.sdk.render.mesh.SphereMesh;
import com.melsatra.insta360.sdk.render.c.a.UniformShaderProgram;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;

import org.b.g.a_2;
import org.b.n.i;

/**
 * 缝合模式
 */
public final class StitchSphere extends ParentNode {

    /**
     * -1 means no custom logo. Nothing in this class changes it, so createMaterials uses
     * R.raw.logo2.
     */
    private int logoResId = -1;

    public StitchSphere(String name) {
        super(name);
    }

    @Override
    public final void createModel(BasePanoRenderer renderer, DataSource dataSource) {
        FishEyeTexture textures = dataSource.getTexture();
        meshes = new SphereMesh[2];

        // Each half gets a fresh matrix, 90 degrees for mesh 0 and 270 for mesh 1, so the two are
        // 180 degrees apart about Z.
        org.b.h.a_2 matrix = new org.b.h.a_2();
        matrix.a(org.b.h.a.b.a.Z, 90.0);
        meshes[0] = new SphereMesh(textures, matrix, postRotation);
        meshes[0].a(true);
        meshes[0].n();
        appendNode("sphere." + 0, meshes[0]);

        matrix = new org.b.h.a_2();
        matrix.a(org.b.h.a.b.a.Z, 270.0);
        meshes[1] = new SphereMesh(textures, matrix, postRotation);
        meshes[1].a(true);
        meshes[1].n();
        appendNode("sphere." + 1, meshes[1]);
    }

    @Override
    public final boolean isStereo() {
        return true;
    }

    @Override
    public final void createMaterials(String directory, DataSource dataSource) {
        org.b.g.d.c logo = new org.b.g.d.c(directory, "logo", logoResId == -1 ? R.raw.logo2 : logoResId);
        a_2 sampler = new a_2(directory);
        sampler.a(0);
        // An exception while adding the logo is swallowed; the sampler is still attached to the
        // children below.
        try {
            sampler.a(logo);
        } catch (Exception e) {
        }
        // Each mesh gets two children, one with offset -800 and angle -90 and one with 800 and 90;
        // all four share the single sampler material.
        meshes[0].a(buildSphereMesh(-800, sampler, -90));
        meshes[0].a(buildSphereMesh(800, sampler, 90));
        meshes[1].a(buildSphereMesh(-800, sampler, -90));
        meshes[1].a(buildSphereMesh(800, sampler, 90));

        FishEyeTexture ft = dataSource.getTexture();

        // Sized by meshes.length (2) so material slot i pairs with mesh i.
        imageMaterials = new a_2[meshes.length];
        videoMaterials = new a_2[meshes.length];
        Logger.info("TAG", "init material");
        for (int index = 0; index < meshes.length; ++index) {

            // index % ft.count picks the lens. With two lenses mesh 0 uses lens 0 and mesh 1 lens
            // 1; with one lens both use lens 0.
            Lens lens = ft.getLens(index % ft.count);
            org.b.g.c.e vsh = new org.b.g.c.e(R.raw.simple_vertex_shader);
            String fragmentShader = i.a(R.raw.stitch_3d_image_fragment_shader);
            final UniformShaderProgram fsh_img = new UniformShaderProgram(fragmentShader) {
                @Override
                public final void a() {
                    super.a();
                    if (StitchSphere.this.texture != null) {
                        b("uTextureMatrix", StitchSphere.this.texture.a().d());
                    }
                }
            };
            // fsh_img already holds the plain source; only fsh_vid gets the OES variant.
            fragmentShader = ShaderUtils.toExternalOesShader(fragmentShader);
            final UniformShaderProgram fsh_vid = new UniformShaderProgram(fragmentShader) {
                @Override
                public final void a() {
                    super.a();
                    if (StitchSphere.this.texture != null) {
                        b("uTextureMatrix", StitchSphere.this.texture.a().d());
                    }
                }
            };

            vsh.m = false;
            fsh_img.m = false;
            fsh_vid.m = false;
            // Image and video variants receive identical uBlendAngle and uIndex, so both media
            // types blend the same way for a given mesh.
            fsh_img.setUniform("uBlendAngle", lens.getBlendWidth());
            fsh_img.setUniform("uIndex", index);
            fsh_vid.setUniform("uBlendAngle", lens.getBlendWidth());
            fsh_vid.setUniform("uIndex", index);
            a_2 pipe_composite;
            pipe_composite = new a_2(directory, vsh, fsh_img);
            pipe_composite.e = 0;
            imageMaterials[index] = pipe_composite;
            pipe_composite = new a_2(directory, vsh, fsh_vid);
            pipe_composite.e = 0;
            videoMaterials[index] = pipe_composite;
        }
    }

    /**
     * Each call returns a new object, so the four children share only the sampler; z is applied as
     * the horizontal offset, and every child gets vertical offset 15.0.
     */
    private static org.b.j.c buildSphereMesh(float z, a_2 sampler, float angle) {
        org.b.j.c sphereMesh = new org.b.j.c(440.0F, 440.0F, 4, 4);
        sphereMesh.R_2 = true;
        sphereMesh.d(angle);
        sphereMesh.setHorizontalOffset(z);
        sphereMesh.setVerticalOffset(15.0);
        sphereMesh.c(165.0);
        sphereMesh.a(true);
        sphereMesh.a(sampler);
        return sphereMesh;
    }

    @Override
    public final void updateModel(BasePanoRenderer renderer, DataSource dataSource) {
        // The superclass update runs first; both halves then receive the same texture, and a null
        // dataSource leaves their lenses unchanged.
        super.updateModel(renderer, dataSource);
        if (dataSource != null) {
            ((SphereMesh) meshes[0]).setLens(dataSource.getTexture());
            ((SphereMesh) meshes[1]).setLens(dataSource.getTexture());
        }
    }
}
