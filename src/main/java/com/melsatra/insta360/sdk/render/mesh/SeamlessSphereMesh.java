/*
 * Builds a sphere of radius 800 and gives each vertex two texture coordinates, one per fisheye
 * lens (uvA, uvB), plus a pair of blend weights summing to 1. updateTargets picks the source:
 * while seamlessMapper is not ready it projects each sphere direction into both lens images from
 * their calibration through fillPositions, otherwise it samples the mapper at the direction's
 * equirectangular u,v. The public transform and projection are read on every recompute, which the
 * overridden a() runs before updateBuffers. intersect turns a cursor position into points on a
 * sphere of the same radius.
 */
package com.melsatra.insta360.sdk.render.mesh;

import android.util.Log;

import java.util.Stack;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.lens.Lens;
import com.melsatra.insta360.sdk.render.effect.Easing;
import com.melsatra.insta360.sdk.render.effect.SeamlessWorker;

import org.b.h.a_2;

public final class SeamlessSphereMesh extends Geometry {

    public FishEyeTexture lens;
    public a_2 transform;
    public a_2 projection;
    private SeamlessWorker seamlessMapper;

    private final float pi = 3.1415927f;
    private float radius;
    private boolean createUVsOnInit;
    private boolean hasColors;

    public SeamlessSphereMesh(FishEyeTexture texture, a_2 transform, a_2 projection, SeamlessWorker seamlessMapper) {
        this.seamlessMapper = seamlessMapper;
        this.lens = texture;
        this.transform = transform;
        this.projection = projection;

        this.radius = 800.0f;
        this.createUVsOnInit = true;
        this.hasColors = false;
        if (D) {
            aa = 3;
            createUVsOnInit = false;
            hasColors = true;
            a(false);
            b(0xffffff);
        }

        // Same grid and triangle layout as SphereMesh. The index count holds only for heightSegments of at
        // least 2, since each pole band emits one triangle per slice.
        int numVertices = (widthSegments + 1) * (heightSegments + 1);
        int numIndices = widthSegments * 2 * (heightSegments - 1) * 3;
        float[] vData = new float[3 * numVertices];
        float[] nData = new float[3 * numVertices];
        int[] iData = new int[numIndices];

        int i = 0;
        int elements = 0;

        // Dividing positions by the radius gives unit-length outward normals.
        float iScale = 1.0f / radius;


        for (int st = 0; st <= heightSegments; ++st) {
            // theta runs 0..π across rows and y is stored negated, so row 0 sits at y = +800 and
            // the last row at y = -800.
            float theta = pi * st / heightSegments;
            float cosTheta = (float) Math.cos(theta);
            float sinTheta = (float) Math.sin(theta);
            float y = -radius * cosTheta;
            float xz = radius * sinTheta;

            // Each row has widthSegments + 1 vertices; the first and last share a position at phi
            // 0 and 2π but stay separate, so each can carry its own texture coordinate.
            for (int sl = 0; sl <= widthSegments; ++sl) {
                float phi = 2 * pi * sl / widthSegments;
                float cosPhi = (float) Math.cos(phi);
                float sinPhi = (float) Math.sin(phi);

                float x = xz * cosPhi;
                float z = xz * sinPhi;

                nData[i] = x * iScale;
                vData[i++] = x;
                nData[i] = -y * iScale;
                vData[i++] = -y;
                nData[i] = z * iScale;
                vData[i++] = z;


                // In the first band the row above is the pole point, so (one, three, four) would
                // be degenerate and is skipped; in the last band one and two meet at the other
                // pole, so only (one, three, four) is kept.
                if (sl > 0 && st > 0) {
                    int one = (widthSegments + 1) * st + sl;
                    int two = (widthSegments + 1) * st + sl - 1;
                    int three = (widthSegments + 1) * (st - 1) + sl - 1;
                    int four = (widthSegments + 1) * (st - 1) + sl;

                    if (st == heightSegments) {
                        iData[elements++] = one;
                        iData[elements++] = three;
                        iData[elements++] = four;
                    } else if (st == 1) {
                        iData[elements++] = one;
                        iData[elements++] = two;
                        iData[elements++] = three;

                    } else {
                        iData[elements++] = one;
                        iData[elements++] = two;
                        iData[elements++] = three;

                        iData[elements++] = one;
                        iData[elements++] = three;
                        iData[elements++] = four;
                    }
                }

            }
        }

        // Fills uvA, uvB and blend before they are handed to a(...) and uploaded below.
        if (createUVsOnInit) {
            updateTargets();
        }


        float[] cData = null;
        if (hasColors) {
            cData = new float[numVertices * 4];
            for (int j = 0; j < cData.length; j += 4) {
                cData[j] = 1.0f;
                cData[j + 1] = 1.0f;
                cData[j + 2] = 1.0f;
                cData[j + 3] = 1.0f;
            }
        }
        a(vData, nData, uvA, cData, iData);
        uploadBuffers();
    }

    @Override
    public void b() {
        super.b();
    }

    @Override
    protected void a() {
        updateTargets();
        updateBuffers();
    }

    // requires projection/transform set first
    private void updateTargets() {
        // Both branches write two floats per vertex, walking rows then columns like the vertex
        // grid, so entry pair k belongs to vertex k.
        Log.i("dev", "createUVs begin");
        if (!seamlessMapper.isReady()) {
            Log.i("dev", "use normal method createUVs");
            // Lens 1 is mapped with a freshly built view matrix; that same matrix is then rotated
            // 180 degrees about Z for lens 0, so the two passes must run in this order. Only the
            // lens-1 pass writes blend.
            Lens lensLeft = lens.getLens(1);
            a_2 transformViewInverseLeft = new a_2();
            fillPositions(transformViewInverseLeft, lensLeft, uvA, true);
            Lens lensRight = lens.getLens(0);
            transformViewInverseLeft.a(org.b.h.a.b.a.Z, 180d);
            fillPositions(transformViewInverseLeft, lensRight, uvB, false);

        } else {
            Log.i("dev", "use seamless method createUVs");
            long time = System.currentTimeMillis();
            // blend 效果
            int uvIndexUL = 0, uvIndexUR = 0, blendIndex = 0;
            for (int st = 0; st <= heightSegments; ++st) {
                double theta = st / (double) heightSegments * pi;
                double cosTheta = Math.cos(theta);
                double sinTheta = Math.sin(theta);
                for (int sl = 0; sl <= widthSegments; ++sl) {
                    // Vector in the sphere
                    double phi = sl / (double) widthSegments * 2 * pi;
                    double cosPhi = Math.cos(phi);
                    double sinPhi = Math.sin(phi);
                    double v3x = cosPhi * sinTheta;
                    double v3y = sinPhi * sinTheta;
                    double v3z = cosTheta;

                    // Normalized Vector v
                    org.b.h.a.b vector3 = new org.b.h.a.b(v3x, v3y, v3z);
                    // Unlike fillPositions, only transform and projection are applied here, with
                    // no per-lens rotation.
                    transform.a(vector3);
                    projection.a(vector3);

                    // Polar coordinates of the rotated vector
                    double thetaNew = Math.atan2(Math.sqrt(vector3.a_3 * vector3.a_3 + vector3.b_3 * vector3.b_3), vector3.c);
                    double phiNew = Math.atan2(vector3.b_3, vector3.a_3);
                    float u, v;

                    // phiNew from atan2 lies in (-π, π]; adding 2π and taking the remainder folds
                    // it into [0, 2π), and u runs backwards from 1, e.g. phiNew = -π/2 gives 3π/2,
                    // then 0.75, then u = 0.25.
                    u = 1.0f - (float) ((phiNew + (pi * 2f)) % (pi * 2f)) / (pi * 2f);
                    // thetaNew comes from atan2 with a non-negative first argument, so it lies in
                    // [0, π]; e.g. thetaNew = π/2 gives v = 0.5.
                    v = (float) ((thetaNew + pi) % pi) / pi;

                    float[] uv;

                    uv = seamlessMapper.sampleLeft(u, v);
                    uvA[uvIndexUL++] = uv[0];
                    uvA[uvIndexUL++] = uv[1];

                    uv = seamlessMapper.sampleRight(u, v);
                    uvB[uvIndexUR++] = uv[0];
                    uvB[uvIndexUR++] = uv[1];

                    // Left weight is the eased first component of sampleLeftAlpha and the right
                    // weight its complement, so the pair sums to 1.
                    float ratio = Easing.easeInOut(seamlessMapper.sampleLeftAlpha(u, v)[0]);
                    blend[blendIndex++] = ratio;
                    blend[blendIndex++] = 1.0f - ratio;
                }
            }
            Log.i("SeamlessWorker", " create uv:" + (System.currentTimeMillis() - time) + " MS");
        }
    }


    private void fillPositions(a_2 transformViewInverse, Lens lens, float[] data, boolean withBlend) {
        // The lens rotation is built in this order: -90 degrees about e, then the lens pitch, yaw
        // and roll, each negated; changing the order changes the resulting orientation.
        a_2 transformLens = new a_2();
        transformLens.a(org.b.h.a.b.e, -90d);
        transformLens.a(org.b.h.a.b.e, -lens.getPitchAngle());
        transformLens.a(org.b.h.a.b.f, -lens.getYawAngle());
        transformLens.a(org.b.h.a.b.d, -lens.getRollAngle());

        int index = 0, blendIndex = 0;
        for (int st = 0; st <= heightSegments; ++st) {
            double theta = st / (double) heightSegments * pi;
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);
            for (int sl = 0; sl <= widthSegments; ++sl) {
                double phi = sl / (double) widthSegments * 2 * pi;
                double cosPhi = Math.cos(phi);
                double sinPhi = Math.sin(phi);
                double v3x = cosPhi * sinTheta;
                double v3y = sinPhi * sinTheta;
                double v3z = cosTheta;

                // The unit direction goes through transform, projection, the per-image view matrix
                // and the lens rotation in that order; thetaNew is then its angle from +z.
                org.b.h.a.b vector3 = new org.b.h.a.b(v3x, v3y, v3z);
                transform.a(vector3);
                projection.a(vector3);
                transformViewInverse.a(vector3);
                transformLens.a(vector3);

                double thetaNew = Math.atan2(Math.sqrt(vector3.a_3 * vector3.a_3 + vector3.b_3 * vector3.b_3), vector3.c);
                if (withBlend){
                    // The weight falls from 1 to 0 across a band blendWidth degrees wide centered
                    // on 90 degrees: with width 10, theta 85 gives thres 10 and ratio 1, theta 90
                    // gives 5/10 = 0.5, theta 95 gives 0, before easing.
                    float blWidth = lens.getBlendWidth();
                    float thres = 90 + blWidth / 2f;
                    thres = thres - (float) ((float) thetaNew / Math.PI * 180.0);
                    float ratio = Math.max(0f, Math.min(1f, thres / blWidth));
                    ratio = Easing.easeInOut(ratio);
                    blend[blendIndex++] = ratio;
                    blend[blendIndex++] = 1f - ratio;
                }
                double phiNew = Math.atan2(vector3.b_3, vector3.a_3);
                thetaNew = thetaNew / Math.PI * 180d;
                // The lens curve at theta is scaled by its value at half the field of view, so a
                // direction at exactly fov/2 lands on the circle of radius centerR around
                // (centerX, centerY); dividing by the original size then gives texture-space
                // coordinates.
                double r = lens.evaluate(thetaNew) / lens.evaluate(lens.getFieldOfView() / 2) * lens.getCenterR();
                double x = r * Math.cos(phiNew) + lens.getCenterX();
                double y = r * Math.sin(phiNew) + lens.getCenterY();
                data[index++] = (float) x / lens.getOriginWidth();
                data[index++] = (float) y / lens.getOriginHeight();
            }
        }
    }

    /**
     * Returns null when N is missing, N.h() is not positive or viewport is null, and an empty
     * stack when f.a finds no intersection; otherwise the stack holds each returned point in
     * order.
     */
    public synchronized Stack<org.b.h.a.b> intersect(double cursorX, double cursorY, int[] viewport) {
        if ((this.N == null) || (this.N.h() <= 0) || (viewport == null)) {
            return null;
        }
        // The cursor is divided by viewport[2] and viewport[3], so it must be in the same units as
        // those entries.
        org.b.h.f display = org.b.h.f.a(cursorX / viewport[2], cursorY / viewport[3], this.F);
        Stack<org.b.h.a.b> points = new Stack<>();

        org.b.h.a.b[] inters = org.b.h.f.a(display, this.q, this.radius);
        if (inters == null) {
            return points;
        }
        for (org.b.h.a.b vec : inters) {
            points.add(vec);
        }
        return points;
    }
}
