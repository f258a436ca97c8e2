/*
 * Builds a single seamless sphere mesh from the data source's fish-eye texture and the node's
 * current rotations. For image sources, createModel and updateModel read width, height and offset
 * from ARMetadataRetriever and pass them to the renderer's transform with the source. Any failure
 * there is printed and skipped. createMaterials must run after createModel, because it registers
 * the shared vertex shader on the mesh created there. Later rotation changes and new textures are
 * written straight into the mesh, which then has its aq flag set.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;
import com.melsatra.insta360.sdk.render.mesh.SeamlessSphereMesh;
import com.melsatra.insta360.sdk.render.c.a.DualTextureShaderProgram;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;

import org.b.g.a_2;
import org.b.n.i;

import java.util.Stack;

/**
 * 无缝球面展示模式
 */
public class MetadataSphere extends ParentNode {

    /**
     * Assigned only in createModel. Before that it is null: the rotation setters skip it and pick
     * returns null, but createMaterials does not check it.
     */
    private SeamlessSphereMesh sphere;

    public MetadataSphere(String name) {
        super(name);
    }


    @Override
    public void createModel(BasePanoRenderer renderer, DataSource dataSource) {
        // Read for every media type; only the metadata block below is limited to images.
        FishEyeTexture textures = dataSource.getTexture();
        meshes = new SeamlessSphereMesh[1];
        if(dataSource.getType() == MediaType2.IMAGE) {
            try {
                // getARMetadata is called three times with the same arguments, once per field. Any
                // Throwable is caught, including a ClassCastException from the ImageSource cast
                // when an IMAGE source is not an ImageSource, and the mesh is still built below.
                int width = ARMetadataRetriever.getInstance().getARMetadata(dataSource.getData().toString(), dataSource.getType()).getWidth();
                int height = ARMetadataRetriever.getInstance().getARMetadata(dataSource.getData().toString(), dataSource.getType()).getHeight();
                String offset = ARMetadataRetriever.getInstance().getARMetadata(dataSource.getData().toString(), dataSource.getType()).getOffset();
                renderer.getTransform().initImage(width, height, offset);
                renderer.getTransform().setImageSource((ImageSource) dataSource);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Receives the node's current preRotation and postRotation; later changes reach the mesh
        // only through the overridden setters below.
        SeamlessSphereMesh mesh = new SeamlessSphereMesh(textures, preRotation, postRotation, renderer.getTransform());
        mesh.n();
        mesh.a(true);
        mesh.a(org.b.h.a.b.a.Y, 90.0);
        meshes[0] = mesh;
        appendNode("sphere", meshes[0]);
        this.sphere = mesh;
        // R_2 and reverseResult are copied once at creation; this class does not copy later
        // changes of the node's values.
        sphere.R_2 = R_2;
        sphere.reverseResult = reverseResult;
    }

    @Override
    public void createMaterials(final String directory, DataSource dataSource) {
        imageMaterials = new a_2[1];
        videoMaterials = new a_2[1];
        // One vertex program serves both the image and the video material and is also handed to
        // the mesh as its target.
        final DualTextureShaderProgram vertexShader = new DualTextureShaderProgram();
        vertexShader.m = true;
        // Throws NullPointerException if createModel has not run, since sphere is still null.
        sphere.setTarget(vertexShader);

        String fragmentShader = i.a(R.raw.dual_uv_alpha_blend_fragment_shader);
        final org.b.g.c.c imageFragmentShader = new org.b.g.c.c(fragmentShader) {
            @Override
            public final void a() {
                super.a();
                if (MetadataSphere.this.texture != null) {
                    b("uTextureMatrix", MetadataSphere.this.texture.a().d());
                }
            }
        };

        // imageFragmentShader has already captured the plain source. videoFragmentShader is built
        // from the external OES variant for video.
        fragmentShader = ShaderUtils.toExternalOesShader(fragmentShader);
        final org.b.g.c.c videoFragmentShader = new org.b.g.c.c(fragmentShader) {
            @Override
            public final void a() {
                super.a();
                if (MetadataSphere.this.texture != null) {
                    b("uTextureMatrix", MetadataSphere.this.texture.a().d());
                }
            }
        };


        // Both arrays have one slot, matching the single mesh in meshes.
        a_2 imageMaterial = null;
        a_2 videoMaterial = null;
        {
            imageFragmentShader.m = false;
            videoFragmentShader.m = false;
            imageMaterial = new a_2(directory, vertexShader, imageFragmentShader);
            videoMaterial = new a_2(directory, vertexShader, videoFragmentShader);
            imageMaterial.e = 0;
            videoMaterial.e = 0;
            imageMaterials[0] = imageMaterial;
            videoMaterials[0] = videoMaterial;
        }
    }

    @Override
    public final void setPreRotation(org.b.h.a_2 preRotation) {
        super.setPreRotation(preRotation);
        if(sphere != null) {
            // The pre-rotation is written to the mesh's transform field, and the post-rotation to
            // projection below, so the mesh follows rotation changes made after createModel.
            sphere.transform = preRotation;
            sphere.aq = true;
        }
    }

    @Override
    public final void setPostRotation(org.b.h.a_2 postRotation) {
        super.setPostRotation(postRotation);
        if(sphere != null) {
            sphere.projection = postRotation;
            sphere.aq = true;
        }
    }

    @Override
    public final void updateModel(BasePanoRenderer renderer, DataSource dataSource) {
        // The superclass update runs first; a null dataSource then leaves the mesh untouched.
        super.updateModel(renderer, dataSource);
        if (dataSource != null) {
            if(dataSource.getType() == MediaType2.IMAGE) {
                try {
                    int width = ARMetadataRetriever.getInstance().getARMetadata(dataSource.getData().toString(), dataSource.getType()).getWidth();
                    int height = ARMetadataRetriever.getInstance().getARMetadata(dataSource.getData().toString(), dataSource.getType()).getHeight();
                    String offset = ARMetadataRetriever.getInstance().getARMetadata(dataSource.getData().toString(), dataSource.getType()).getOffset();
                    // Here updateImage is called, not initImage. The transform was already set up by initImage in
                    // createModel.
                    renderer.getTransform().updateImage(width, height, offset);
                    renderer.getTransform().setImageSource((ImageSource) dataSource);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            FishEyeTexture textures = dataSource.getTexture();
            // A null texture keeps the previous lens, but aq is still set below.
            if (textures != null) {
                sphere.lens = textures;
            }
            sphere.aq = true;
        }
    }

    /**
     * Synchronized on this node; delegates to the mesh's intersect and yields null until
     * createModel has built the mesh.
     */
    @Override
    public final synchronized Stack<org.b.h.a.b> pick(double cx, double cy, int[] viewport) {
        return sphere != null ? sphere.intersect(cx, cy, viewport) : null;
    }
}
