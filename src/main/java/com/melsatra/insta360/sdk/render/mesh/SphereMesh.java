/*
 * Builds a fixed sphere of radius 800 with 100 slices and 50 stacks and gives each vertex two
 * texture coordinates: tData from lens 1 and bData from lens 0, the latter seen through a view
 * rotated 180 degrees about Z. Each coordinate comes from rotating the vertex direction by
 * transform, inverseTransform, the view and the lens's own angles, then mapping its angle off the
 * lens axis through the lens curve into the fisheye image. The overridden a() recomputes both sets
 * from the current lens and matrices and writes them through the buffers from N.p() and N.q().
 */
package com.melsatra.insta360.sdk.render.mesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.lens.Lens;

import org.b.b_2;
import org.b.c_2;
import org.b.h.a_2;

public final class SphereMesh extends c_2 {

    public static float minValue = Float.MIN_VALUE;
    public static float maxValue = Float.MAX_VALUE;

    private FishEyeTexture lens;
    private a_2 transform;
    private a_2 inverseTransform;

    private final float pi = 3.1415927f;
    private float radius;
    private int slices;
    private int stacks;
    private boolean hasTexCoords;
    private boolean hasColors;

    public SphereMesh(FishEyeTexture texture, a_2 transform, a_2 inverseTransform) {
        this.lens = texture;
        this.transform = transform;
        this.inverseTransform = inverseTransform;

        this.radius = 800.0f;
        this.slices = 100;
        this.stacks = 50;
        this.hasTexCoords = true;
        this.hasColors = false;
        // When D is set, both texture arrays stay null and a color array is built instead.
        if (D) {
            aa = 3;
            hasTexCoords = false;
            hasColors = true;
            a(false);
            b(0xffffff);
        }

        // With 100 slices and 50 stacks this gives 101*51 = 5151 vertices and 100*2*49*3 = 29400
        // indices: each pole band adds one triangle per slice, and each of the other 48 bands adds
        // two.
        int numVertices = (slices + 1) * (stacks + 1);
        int numIndices = slices * 2 * (stacks - 1) * 3;
        float[] vData = new float[3 * numVertices];
        float[] nData = new float[3 * numVertices];
        int[] iData = new int[numIndices];

        int i = 0;
        int elements = 0;

        float iScale = 1.0f / radius;


        for (int st = 0; st <= stacks; ++st) {
            // Row 0 is at theta 0 and ends up at y = +800 because y is stored negated; the last
            // row is at y = -800.
            float theta = pi * st / stacks;
            float cosTheta = (float) Math.cos(theta);
            float sinTheta = (float) Math.sin(theta);
            float y = -radius * cosTheta;
            float xz = radius * sinTheta;

            for (int sl = 0; sl <= slices; ++sl) {
                float phi = 2 * pi * sl / slices;
                float cosPhi = (float) Math.cos(phi);
                float sinPhi = (float) Math.sin(phi);

                float x = xz * cosPhi;
                float z = xz * sinPhi;

                // Normals are the vertex positions scaled by 1/800.
                nData[i] = x * iScale;
                vData[i++] = x;
                nData[i] = -y * iScale;
                vData[i++] = -y;
                nData[i] = z * iScale;
                vData[i++] = z;


                // Vertex k is row*(slices+1)+column; one and two are the current and previous
                // column in this row, three and four the previous and current column in the row
                // above.
                if (sl > 0 && st > 0) {
                    int one = (slices + 1) * st + sl;
                    int two = (slices + 1) * st + sl - 1;
                    int three = (slices + 1) * (st - 1) + sl - 1;
                    int four = (slices + 1) * (st - 1) + sl;

                    if (st == stacks) {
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

        float[] tData = null;
        float[] bData = null;
        if (hasTexCoords) {
            // Two floats per vertex: 51*101*2 = 10302 for each set.
            int textureVertexCount = (stacks + 1) * (slices + 1) * 2;
            tData = new float[textureVertexCount];
            bData = new float[textureVertexCount];
            fillVertices(tData, bData);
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
        a(vData, nData, tData, bData, cData, iData);
    }

    /**
     * A null lens is ignored; otherwise the new lens is stored and aq is set.
     */
    public void setLens(FishEyeTexture lens) {
        if (lens != null) {
            this.lens = lens;
            aq = true;
        }
    }

    @Override
    protected void a() {
        int textureVertexCount = (stacks + 1) * (slices + 1) * 2;
        float[] tData = new float[textureVertexCount];
        float[] bData = new float[textureVertexCount];
        fillVertices(tData, bData);
        // Each set is copied into a direct buffer of length*4 bytes in native order, then passed
        // with N.p() for tData or N.q() for bData to b_2.a.
        FloatBuffer textureBuffer = ByteBuffer.allocateDirect(tData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(tData);
        b_2.a(N.p(), textureBuffer, false);

        FloatBuffer blendBuffer = ByteBuffer.allocateDirect(bData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        blendBuffer.put(bData);
        b_2.a(N.q(), blendBuffer, false);
    }

    private void fillVertices(float[] tData, float[] bData) {

        // Lens 1 uses a freshly constructed view matrix, which is then rotated 180 degrees about Z
        // for lens 0; swapping the two steps would give lens 1 the rotated view.
        Lens lensLeft = lens.getLens(1);
        a_2 transformHead = new a_2();

        fillUV(transformHead, lensLeft, tData);

        Lens lensRight = lens.getLens(0);
        transformHead.a(org.b.h.a.b.a.Z, 180d);
        fillUV(transformHead, lensRight, bData);
    }

    private void fillUV(a_2 transformViewInverse, Lens lens, float[] data) {
        a_2 transformLens = new a_2();
        transformLens.a(org.b.h.a.b.e, -90d);
        transformLens.a(org.b.h.a.b.e, -lens.getPitchAngle());
        transformLens.a(org.b.h.a.b.f, -lens.getYawAngle());
        transformLens.a(org.b.h.a.b.d, -lens.getRollAngle());

        int index = 0;
        // Rows and columns are walked in the same order as the vertex grid, so data[2k] and
        // data[2k+1] belong to vertex k.
        for (int st = 0; st <= stacks; ++st) {
            double theta = st / (double) stacks * pi;
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);
            for (int sl = 0; sl <= slices; ++sl) {
                double phi = sl / (double) slices * 2 * pi;
                double cosPhi = Math.cos(phi);
                double sinPhi = Math.sin(phi);
                double v3x = cosPhi * sinTheta;
                double v3y = sinPhi * sinTheta;
                double v3z = cosTheta;

                org.b.h.a.b vector3 = new org.b.h.a.b(v3x, v3y, v3z);
                transform.a(vector3);
                inverseTransform.a(vector3);
                transformViewInverse.a(vector3);
                transformLens.a(vector3);

                double thetaNew = Math.atan2(Math.sqrt(vector3.a_3 * vector3.a_3 + vector3.b_3 * vector3.b_3), vector3.c);
                double phiNew = Math.atan2(vector3.b_3, vector3.a_3);

                thetaNew = thetaNew / Math.PI * 180d;
                // A direction at exactly half the field of view gives r = centerR; the point is
                // then offset by the center and divided by the original width and height.
                double r = lens.evaluate(thetaNew) / lens.evaluate(lens.getFieldOfView() / 2) * lens.getCenterR();
                double x = r * Math.cos(phiNew) + lens.getCenterX();
                double y = r * Math.sin(phiNew) + lens.getCenterY();
                data[index++] = (float) x / lens.getOriginWidth();
                data[index++] = (float) y / lens.getOriginHeight();
            }
        }
    }
}
