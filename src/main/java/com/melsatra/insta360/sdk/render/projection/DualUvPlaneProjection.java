/*
 * Builds one SphereGeometry mesh from the source's FishEyeTexture, plus an image material and a
 * video material that share one DualTextureShaderProgram. The video material uses the external-OES
 * form of the same fragment source. createModel must run before createMaterials, which casts
 * meshes[0] to SphereGeometry. For image sources, createModel and updateModel read width, height
 * and offset through ARMetadataRetriever and hand them to the renderer's transform. The rotation
 * setters also write into the mesh and set its aq flag, and updateModel swaps the mesh lens when
 * the source texture changes.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.mesh.SphereGeometry;
import com.melsatra.insta360.sdk.render.c.a.DualTextureShaderProgram;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;

public final class DualUvPlaneProjection extends AbstractProjection {

    /**
     * Null until createModel runs; the rotation setters check it, so they can be called before the
     * model exists.
     */
    private SphereGeometry mesh;

    private DualUvPlaneProjection(String camera) {
        super(camera);
    }

    /**
     * Delegates to the private one-argument constructor with the camera name.
     */
    public DualUvPlaneProjection(String camera, byte t) {
        this(camera);
    }

    @Override
    public final void createModel(BasePanoRenderer renderer, DataSource source) {
        FishEyeTexture lensParams = source.getTexture();
        meshes = new SphereGeometry[1];

        if (source.getType() == MediaType2.IMAGE) {
            // Any failure reading metadata or casting the source to ImageSource is printed and
            // swallowed, so the mesh below is still built.
            try {
                int width = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(),
                        source.getType()).getWidth();
                int height = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(),
                        source.getType()).getHeight();
                String offset = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(),
                        source.getType()).getOffset();


                // createModel uses initImage, whereas updateModel passes the same three values to
                // updateImage.
                renderer.getTransform().initImage(width, height, offset);
                renderer.getTransform().setImageSource((ImageSource) source);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // height is the inherited field, 2 on the one-argument constructor path; the current pre
        // and post rotations are handed to the mesh.
        mesh = new SphereGeometry(lensParams, height, preRotation, postRotation, renderer.getTransform());
        mesh.a(true);
        meshes[0] = mesh;
        super.addNode("plane", meshes[0]);
        // Copies this projection's reverseResult and R_2 onto the mesh after it is attached under
        // the name "plane".
        meshes[0].reverseResult = this.reverseResult;
        meshes[0].R_2 = R_2;
    }

    @Override
    public final void createMaterials(String sceneName, DataSource source) {
        imageMaterials = new org.b.g.a_2[1];
        videoMaterials = new org.b.g.a_2[1];
        // The cast requires createModel to have run and put a SphereGeometry in meshes[0].
        SphereGeometry coord = (SphereGeometry) meshes[0];

        DualTextureShaderProgram vertexShader = new DualTextureShaderProgram();
        coord.setTarget(vertexShader);

        String fs = org.b.n.i.a(R.raw.dual_uv_alpha_blend_fragment_shader);
        org.b.g.c.c fragmentShader = new org.b.g.c.c(fs) {
            @Override
            public final void a() {
                super.a();

                if (texture != null) {
                    b("uTextureMatrix", texture.a().d());
                }
            }
        };

        // The video shader is derived from the same fragment source, so both materials bind the
        // same uTextureMatrix uniform.
        String ofs = ShaderUtils.toExternalOesShader(fs);
        org.b.g.c.c fragmentShaderOes = new org.b.g.c.c(ofs) {
            @Override
            public final void a() {
                super.a();

                if (texture != null) {
                    b("uTextureMatrix", texture.a().d());
                }
            }
        };

        // Only the DualTextureShaderProgram gets m set to true; both fragment shaders get false.
        vertexShader.m = true;
        fragmentShader.m = false;
        fragmentShaderOes.m = false;

        // Both materials share one vertex program. Index 0 of each array pairs with meshes[0] in
        // applyTexture.
        org.b.g.a_2 pip = new org.b.g.a_2(sceneName, vertexShader, fragmentShader);
        // Index 0 of each array is the only slot, matching the single entry in meshes.
        pip.e = 0;
        imageMaterials[0] = pip;

        pip = new org.b.g.a_2(sceneName, vertexShader, fragmentShaderOes);
        pip.e = 0;
        videoMaterials[0] = pip;
    }

    @Override
    public final void setPreRotation(org.b.h.a_2 rotation) {
        super.setPreRotation(rotation);

        // Before createModel the mesh is null, so only the stored rotation and the sticker update
        // apply; setPostRotation writes mesh.inverse where this writes mesh.rotation.
        if (mesh != null) {
            mesh.rotation = rotation;
            mesh.aq = true;
        }
    }

    @Override
    public final void setPostRotation(org.b.h.a_2 rotation) {
        super.setPostRotation(rotation);
        if (mesh != null) {
            mesh.inverse = rotation;
            mesh.aq = true;
        }
    }

    @Override
    public final void updateModel(BasePanoRenderer renderer, DataSource source) {
        // On the first call this builds the model through createModel, which already calls
        // initImage; the block below then calls updateImage for the same source as well.
        super.updateModel(renderer, source);

        // A null source skips every mesh update, including setting aq.
        if (source != null) {
            if (source.getType() == MediaType2.IMAGE) {
                try {
                    int width = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(),
                            source.getType()).getWidth();
                    int height = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(),
                            source.getType()).getHeight();
                    String offset = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(),
                            source.getType()).getOffset();
                    renderer.getTransform().updateImage(width, height, offset);
                    renderer.getTransform().setImageSource((ImageSource) source);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            SphereGeometry geom = mesh;
            FishEyeTexture tex = source.getTexture();
            // The lens is replaced only when the incoming texture is non-null and differs, so a
            // null incoming texture keeps the current lens.
            if (tex != null) {
                if (!tex.equals(geom.lens)) {
                    geom.lens = tex;
                }
            }

            mesh.aq = true;
        }
    }
}
