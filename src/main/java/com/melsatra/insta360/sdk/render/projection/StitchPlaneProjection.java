/*
 * Stitches two fisheye lenses onto a flat plane in the shader. createModel reads the source's
 * FishEyeTexture, derives per-lens offset matrices and mapping coefficients in initParams, then
 * attaches one org.b.j.c plane sized from the inherited width and height. createMaterials builds
 * an image fragment shader and an external-OES video one that upload the same lens uniforms on
 * every a() call. updateModel rereads the texture and reruns initParams, so new lens data reaches
 * the shaders on their next a() call, except the blend angle captured when the materials were
 * built.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.lens.Lens;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.effect.ShaderUtils;

import org.b.c_2;

public final class StitchPlaneProjection extends AbstractProjection {

    /**
     * Set from the source in createModel and updateModel; lens 1 is used as left and lens 0 as
     * right throughout.
     */
    private FishEyeTexture lensParams;

    private org.b.h.a_2 leftOffsetMatrix = null;
    private org.b.h.a_2 rightOffsetMatrix = null;
    /**
     * mapParams keeps every coefficient of lens 0, while mapParamsF holds only the first four as
     * floats. Index 4 is sent separately as uMapParams4, so lens 0 needs at least five
     * coefficients.
     */
    private double[] mapParams = null;
    private float[] mapParamsF = null;

    private StitchPlaneProjection(String camera) {
        super(camera);
    }

    public StitchPlaneProjection(String camera, byte type) {
        this(camera);
    }

    @Override
    public final void createModel(BasePanoRenderer renderer, DataSource source) {

        // initParams reads lensParams, so it must be assigned first, and both lens 0 and lens 1
        // must exist.
        lensParams = source.getTexture();

        initParams();

        meshes = new c_2[1];
        // With the one-argument constructor, width is 4 and height is 2.
        meshes[0] = new org.b.j.c(width, height, 100, 50);
        meshes[0].a(true);
        super.addNode("plane", meshes[0]);
        meshes[0].reverseResult = reverseResult;
        meshes[0].R_2 = R_2;

    }

    // lens 1 feeds the left offset matrix, lens 0 the right one and the map parameters
    private void initParams() {
        // Each offset matrix applies a(e, -90), then the negated pitch on e, the negated yaw on f
        // and the negated roll on d, in that order.
        leftOffsetMatrix = new org.b.h.a_2();
        Lens originParams = lensParams.getLens(1);
        leftOffsetMatrix.a(org.b.h.a.b.e, -90);
        leftOffsetMatrix.a(org.b.h.a.b.e, -originParams.getPitchAngle());
        leftOffsetMatrix.a(org.b.h.a.b.f, -originParams.getYawAngle());
        leftOffsetMatrix.a(org.b.h.a.b.d, -originParams.getRollAngle());

        rightOffsetMatrix = new org.b.h.a_2();
        originParams = lensParams.getLens(0);
        rightOffsetMatrix.a(org.b.h.a.b.e, -90);
        rightOffsetMatrix.a(org.b.h.a.b.e, -originParams.getPitchAngle());
        rightOffsetMatrix.a(org.b.h.a.b.f, -originParams.getYawAngle());
        rightOffsetMatrix.a(org.b.h.a.b.d, -originParams.getRollAngle());

        mapParams = lensParams.getLens(0).getCoefficients();
        // Example: coefficients {a, b, c, d, e} give mapParamsF {a, b, c, d}, and e is sent as
        // uMapParams4.
        mapParamsF = new float[] {(float) mapParams[0] / 1, (float) mapParams[1] / 1,
                (float) mapParams[2] / 1, (float) mapParams[3] / 1};
    }

    @Override
    public final void createMaterials(String sceneName, DataSource source) {
        imageMaterials = new org.b.g.a_2[1];
        videoMaterials = new org.b.g.a_2[1];

        // Read once from lens 0 and captured, so later lens changes through updateModel leave
        // uBlendAngle unchanged.
        final float blendAngle = lensParams.getLens(0).getBlendWidth();

        // leftRot stays at its initial value; only rightRot gets 180 on f.
        final org.b.h.a_2 leftRot = new org.b.h.a_2();
        final org.b.h.a_2 rightRot = new org.b.h.a_2();
        rightRot.a(org.b.h.a.b.f, 180);

        org.b.g.c.e vertexShader = new org.b.g.c.e(R.raw.stitch_plane_image_vertex_shader_with_uv_blend);

        String fs = org.b.n.i.a(R.raw.stitch_plane_image_fragment_shader_with_uv_blend);
        org.b.g.c.c fragmentShader = new org.b.g.c.c(fs) {
            @Override
            public final void a() {
                super.a();

                if (texture != null) {
                    b("uTextureMatrix", texture.a().d());
                }

                // lensParams, the offset matrices and the map parameters are read from the
                // projection's fields on each call, so values replaced by initParams reach the
                // shader.
                a("uWidth", width);
                a("uHeight", height);
                a("uBlendAngle", blendAngle);
                b("uPreRotation", preRotation.d());
                b("uPostRotation", postRotation.d());
                b("uLeftRotMat", leftRot.d());
                b("uLeftOffsetMatrix", leftOffsetMatrix.d());
                a("uLeftCircleCenterX", lensParams.getLens(1).getCenterX());
                a("uLeftCircleCenterY", lensParams.getLens(1).getCenterY());
                a("uLeftCircleRadius", lensParams.getLens(1).getCenterR());
                a("uLeftFov", (float) lensParams.getLens(1).getFieldOfView());
                b("uRightRotMat", rightRot.d());
                b("uRightOffsetMatrix", rightOffsetMatrix.d());
                a("uRightCircleCenterX", lensParams.getLens(0).getCenterX());
                a("uRightCircleCenterY", lensParams.getLens(0).getCenterY());
                a("uRightCircleRadius", lensParams.getLens(0).getCenterR());
                a("uRightFov", (float) lensParams.getLens(0).getFieldOfView());

                a("uOriginWidth", (float) lensParams.getLens(0).getOriginWidth());
                a("uOriginHeight", (float) lensParams.getLens(0).getOriginHeight());

                c("uMapParams", mapParamsF);
                a("uMapParams4", (float) mapParams[4]);
            }
        };

        String ofs = ShaderUtils.toExternalOesShader(fs);
        // Sets the same uniforms as the image shader, in a different order; a uniform added to one
        // must be added to the other.
        org.b.g.c.c fragmentShaderOes = new org.b.g.c.c(ofs) {
            @Override
            public final void a() {
                super.a();

                if (texture != null) {
                    b("uTextureMatrix", texture.a().d());
                }
                a("uWidth", width);
                a("uHeight", height);
                a("uBlendAngle", blendAngle);
                b("uLeftRotMat", leftRot.d());
                b("uRightRotMat", rightRot.d());
                b("uPreRotation", preRotation.d());
                b("uPostRotation", postRotation.d());
                b("uLeftOffsetMatrix", leftOffsetMatrix.d());
                a("uLeftCircleCenterX", lensParams.getLens(1).getCenterX());
                a("uLeftCircleCenterY", lensParams.getLens(1).getCenterY());
                a("uLeftCircleRadius", lensParams.getLens(1).getCenterR());
                a("uLeftFov", (float) lensParams.getLens(1).getFieldOfView());
                b("uRightOffsetMatrix", rightOffsetMatrix.d());
                a("uRightCircleCenterX", lensParams.getLens(0).getCenterX());
                a("uRightCircleCenterY", lensParams.getLens(0).getCenterY());
                a("uRightCircleRadius", lensParams.getLens(0).getCenterR());
                a("uRightFov", (float) (lensParams.getLens(0).getFieldOfView()));

                a("uOriginWidth", (float) lensParams.getLens(0).getOriginWidth());
                a("uOriginHeight", (float) lensParams.getLens(0).getOriginHeight());

                c("uMapParams", mapParamsF);
                a("uMapParams4", (float) (mapParams[4]));
            }
        };

        vertexShader.m = false;
        fragmentShader.m = false;
        fragmentShaderOes.m = false;

        org.b.g.a_2 pip = new org.b.g.a_2(sceneName, vertexShader, fragmentShader);
        pip.e = 0;
        imageMaterials[0] = pip;

        pip = new org.b.g.a_2(sceneName, vertexShader, fragmentShaderOes);
        pip.e = 0;
        videoMaterials[0] = pip;
    }

    @Override
    public final void updateModel(BasePanoRenderer renderer, DataSource source) {
        // source must be non-null, because unlike DualUvPlaneProjection this calls getTexture
        // without a check. On the first call createModel has already run initParams, so it runs
        // twice.
        super.updateModel(renderer, source);
        lensParams = source.getTexture();

        initParams();
    }
}
