/*
 * Builds a flat 2:1 grid whose two UV sets and blend weights map every vertex, taken as a
 * longitude/latitude direction on a unit sphere, into two fisheye images so the two can be mixed.
 * The constructor lays out vertices, normals and indices, fills uvA, uvB and blend through
 * createUVs, hands the mesh to a(...) and then uploads the extra buffers. a() later recomputes the
 * UVs and refreshes all three buffers. createUVs samples the SeamlessWorker when it reports ready
 * and otherwise projects through the two lenses of the FishEyeTexture with projectUVs.
 */
package com.melsatra.insta360.sdk.render.mesh;

import android.util.Log;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.lens.Lens;
import com.melsatra.insta360.sdk.render.effect.Easing;
import com.melsatra.insta360.sdk.render.effect.SeamlessWorker;

import org.b.h.a_2;

public class SphereGeometry extends Geometry {
    private static String TAG = SphereGeometry.class.getName();
    public FishEyeTexture lens;
    protected SeamlessWorker projection;
    public a_2 rotation;
    public a_2 inverse;
    private final float PI = 3.1415927f;
    protected float width;
    protected float radius;
    private org.b.h.a.b.a axis;
    private boolean shouldCreateUVs;
    private boolean hasAlpha;
    protected int drawMode;

    public SphereGeometry(FishEyeTexture fishEyeTexture, float size, a_2 rotation, a_2 inverse, SeamlessWorker worker) {
        this.projection = worker;
        this.rotation = rotation;
        this.inverse = inverse;
        this.lens = fishEyeTexture;
        this.width = size * 2.0f;
        this.radius = size;
        // The axis is fixed to Z and never changes, so only the Z branches and the X/Z triangle
        // order below are used.
        this.axis = org.b.h.a.b.a.Z;
        this.shouldCreateUVs = true;
        // hasAlpha is false, so mAlphas stays null and a(...) receives null for the alpha data.
        this.hasAlpha = false;
        this.drawMode = 1;

        int vertexCount = (widthSegments + 1) * (heightSegments + 1);
        float[] vertices = new float[vertexCount * 3];
        float[] normals = new float[vertexCount * 3];
        int[] indices = new int[widthSegments * heightSegments * 6];
        int idx_v = 0;
        for (int i = 0; i <= widthSegments; i++) {
            for (int j = 0; j <= heightSegments; j++, idx_v += 3) {
                float x = ((float) i / widthSegments - 0.5f) * width;
                float y = ((float) j / heightSegments - 0.5f) * radius;
                if (this.axis == org.b.h.a.b.a.X) {
                    vertices[idx_v] = 0.0f;
                    vertices[idx_v + 1] = x;
                    vertices[idx_v + 2] = y;
                } else if (this.axis == org.b.h.a.b.a.Y) {
                    vertices[idx_v] = x;
                    vertices[idx_v + 1] = 0.0f;
                    vertices[idx_v + 2] = y;
                } else if (this.axis == org.b.h.a.b.a.Z) {
                    vertices[idx_v] = x;
                    vertices[idx_v + 1] = y;
                    vertices[idx_v + 2] = 0.0f;
                }
                normals[idx_v] = this.axis == org.b.h.a.b.a.X ? 1.0f : 0.0f;
                normals[idx_v + 1] = this.axis == org.b.h.a.b.a.Y ? 1.0f : 0.0f;
                normals[idx_v + 2] = this.axis == org.b.h.a.b.a.Z ? 1.0f : 0.0f;
            }
        }
        // createUVs must run before a(...), which takes uvA, and before uploadBuffers, which
        // copies uvB and blend.
        if (this.shouldCreateUVs) {
            this.createUVs();
        }
        int _i = 0;
        int len = this.heightSegments + 1;
        for (int k = 0; k < this.widthSegments; k++) {
            for (int l = 0; l < this.heightSegments; l++) {
                int xx1 = k * len + l;
                int xx2 = xx1 + 1;
                int xx3 = (k + 1) * len + l;
                int xx4 = xx3 + 1;
                if (this.axis == org.b.h.a.b.a.X || this.axis == org.b.h.a.b.a.Z) {
                    indices[_i++] = xx3;
                    indices[_i++] = xx4;
                    indices[_i++] = xx1;
                    indices[_i++] = xx4;
                    indices[_i++] = xx2;
                    indices[_i++] = xx1;
                } else {
                    indices[_i++] = xx3;
                    indices[_i++] = xx1;
                    indices[_i++] = xx4;
                    indices[_i++] = xx4;
                    indices[_i++] = xx1;
                    indices[_i++] = xx2;
                }
            }
        }

        float[] mAlphas = null;
        if (this.hasAlpha) {
            mAlphas = new float[4 * vertexCount];
            for (int i = 0, len2 = mAlphas.length; i < len2; i += 4) {
                mAlphas[i] = 1.0f;
                mAlphas[i + 1] = 1.0f;
                mAlphas[i + 2] = 1.0f;
                mAlphas[i + 3] = 1.0f;
            }
        }
        // The base mesh is created first, with uvA as its UVs, then uploadBuffers attaches uvB and
        // blend.
        this.a(vertices, normals, uvA, mAlphas, indices);
        uploadBuffers();
    }

    @Override
    public final void b() {
        super.b();
    }

    @Override
    protected final void a() {
        this.createUVs();
        this.updateBuffers();
    }

    private void createUVs() {
        Log.i("xym", "createUVs begin");
        // Fallback path: lens 1 fills uvA together with the blend weights, and lens 0 fills uvB
        // after an extra 180-degree turn about Z, so the blend depends only on lens 1.
        if (!projection.isReady()) {
            Log.i("xym", "use normal method createUVs");
            a_2 transform;
            Lens currentLens;
            currentLens = lens.getLens(1);
            transform = new a_2();
            this.projectUVs(transform, currentLens, uvA, true);
            currentLens = lens.getLens(0);
            transform = new a_2();
            transform.a(org.b.h.a.b.a.Z, 180.0);
            this.projectUVs(transform, currentLens, uvB, false);
        } else {
            Log.i("xym", "use seamless method createUVs");
            long startTime = System.currentTimeMillis();
            int index1 = 0, index2 = 0, index3 = 0;

            // Uses the same walk as the vertex loop (i outer, j inner), so the k-th UV pair lines
            // up with the k-th vertex.
            for (int i = 0; i <= widthSegments; i++) {
                for (int j = 0; j <= heightSegments; j++) {

                    // 默认 Opengl 坐标系
                    double phi = PI * ((double) j / heightSegments);
                    double zz1 = -Math.cos(phi);
                    double yy = Math.sin(phi);
                    double theta = 2 * PI * (1.0 - ((double) i / widthSegments));
                    double xx = yy * Math.cos(theta);
                    double zz2 = yy * Math.sin(theta);
                    org.b.h.a.b v = new org.b.h.a.b(xx, zz2, zz1);
                    // Each direction goes through rotation and then inverse, the same order
                    // projectUVs uses.
                    rotation.a(v);
                    inverse.a(v);
                    double p = Math.atan2(Math.sqrt(v.a_3 * v.a_3 + v.b_3 * v.b_3), v.c);
                    double y = Math.atan2(v.b_3, v.a_3);

                    // 经纬度归一化为展开图坐标
                    y += 2 * PI;
                    y %= 2 * PI;
                    y = 1 - (float) y / (2 * PI);
                    // The polar angle lies in [0, PI]. For p below PI the shift and remainder
                    // leave it unchanged, and dividing by PI gives, for example, 0.5 at PI/2.
                    p += PI;
                    p %= PI;
                    p = (float) p / PI;

                    float[] leftUV = projection.sampleLeft((float) y, (float) p);
                    uvA[index1++] = leftUV[0];
                    uvA[index1++] = leftUV[1];
                    float[] rightUV = projection.sampleRight((float) y, (float) p);
                    uvB[index2++] = rightUV[0];
                    uvB[index2++] = rightUV[1];
                    // The left alpha is eased and stored next to its complement, so each vertex's
                    // two weights sum to 1.
                    float blendAlpha = Easing.easeInOut(projection.sampleLeftAlpha((float) y, (float) p)[0]);
                    blend[index3++] = blendAlpha;
                    blend[index3++] = (1.0f - blendAlpha);
                }
            }
            Log.i("SeamlessWorker ", "create uv:" + (System.currentTimeMillis() - startTime) + " MS");
        }
    }

    /**
     * Fills uvArray with one UV pair per grid vertex for the given lens, and also writes blend
     * when createBlend is set. The local rotation shadows the field, so the field is reached as
     * this.rotation.
     */
    private void projectUVs(a_2 transform, Lens lens, float[] uvArray, boolean createBlend) {
        a_2 rotation = new a_2();
        rotation.a(org.b.h.a.b.e, -90.0);
        rotation.a(org.b.h.a.b.e, -lens.getPitchAngle());
        rotation.a(org.b.h.a.b.f, -lens.getYawAngle());
        rotation.a(org.b.h.a.b.d, -lens.getRollAngle());
        int index = 0;
        int index2 = 0;
        for (int i = 0; i <= this.widthSegments; i++) {
            for (int j = 0; j <= this.heightSegments; j++) {
                // 默认 Opengl 坐标系
                double phi = PI * ((double) j / heightSegments);
                double zz1 = -Math.cos(phi);
                double yy1 = Math.sin(phi);
                double theta1 = 2 * PI * (1.0 - ((double) i / widthSegments));
                double xx1 = yy1 * Math.cos(theta1);
                double zz2 = yy1 * Math.sin(theta1);
                org.b.h.a.b v = new org.b.h.a.b(xx1, zz2, zz1);
                // The order is the scene rotation, then inverse, then the caller's transform
                // (identity or the 180-degree turn), then the lens rotation.
                this.rotation.a(v);
                this.inverse.a(v);

                transform.a(v);
                rotation.a(v);
                double p = Math.atan2(Math.sqrt(v.a_3 * v.a_3 + v.b_3 * v.b_3), v.c);
                if (createBlend) {
                    float alpha = lens.getBlendWidth();
                    // Before easing, the weight falls linearly from 1 to 0 over blendWidth degrees
                    // centred on 90: with a width of 10, p at 85 degrees gives 1, at 90 gives 0.5
                    // and at 95 gives 0.
                    double p1 = (90.0 + alpha / 2.0 - (float) p / Math.PI * 180.0) / alpha;
                    p1 = Math.max(0.0f, (float) p1);
                    p1 = Math.min(1.0f, (float) p1);
                    p1 = Easing.easeInOut((float) p1);
                    blend[index2++] = (float) p1;
                    blend[index2++] = (float) (1.0f - p1);
                }
                // The angle is capped at (180 + blendWidth) / 2 + 10 degrees, for example 105 for
                // a width of 10, so all directions beyond the cap share the radius of the capped
                // angle.
                float theta2 = (180.0f + lens.getBlendWidth()) / 2.0f + 10.0f;
                double phi1 = Math.min(p, Math.toRadians(theta2));
                double radiusAtAngle = lens.evaluate(phi1 / Math.PI * 180.0);
                double radiusAtHalfFov = lens.evaluate(lens.getFieldOfView() / 2);
                // The radius is scaled so a ray at half the field of view lands exactly centerR
                // from the image centre.
                double r = radiusAtAngle / radiusAtHalfFov * lens.getCenterR();
                double y = Math.atan2(v.b_3, v.a_3);
                double xxx = r * Math.cos(y) + lens.getCenterX();
                double yyy = r * Math.sin(y) + lens.getCenterY();
                // Pixel position is divided by the source image size to give texture coordinates.
                uvArray[index++] = (float) xxx / lens.getOriginWidth();
                uvArray[index++] = (float) yyy / lens.getOriginHeight();

            }
        }
    }
}
