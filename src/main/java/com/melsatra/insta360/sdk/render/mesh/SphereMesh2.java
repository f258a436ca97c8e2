/*
 * Builds a flat grid mesh with two texture coordinate sets, each sampling one fisheye lens image,
 * so that the grid shows the whole sphere laid out by longitude and latitude. The constructor lays
 * out (segmentsX + 1) × (segmentsY + 1) vertices, normals, indices and optional colors. It fills
 * both coordinate sets through fillLensCoords and hands everything to the inherited a(...).
 * fillTexCoords turns each grid point into a sphere direction, runs it through preTransform,
 * postTransform, a per-lens head step and the lens attitude, then projects it with the lens model
 * into normalized image coordinates. The overriding a() recomputes and uploads both sets, so
 * changes to the public transform fields only show after it runs.
 */
package com.melsatra.insta360.sdk.render.mesh;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.lens.Lens;
import org.b.b_2;
import org.b.c_2;
import org.b.h.a_2;

/**
 * 球面网格，两组纹理坐标分别来自两个鱼眼镜头，axis 决定网格平面的朝向
 */
public final class SphereMesh2 extends c_2 {
    
    /**
     * Float approximation of pi used for the sphere parameterization; the degree conversion in
     * fillTexCoords uses Math.PI instead.
     */
    private final float PI=3.14159265f;
    
    /**
     * Applied in this order to every sphere direction before the per-lens steps, and read again
     * each time coordinates are computed.
     */
    public a_2 preTransform;
    public a_2 postTransform;
    public FishEyeTexture lensParams;
    
    /**
     * Grid extents in mesh units; the constructor sets arcWidth to twice arcHeight, matching the
     * 2π longitude span against the π latitude span sampled in fillTexCoords.
     */
    protected float arcWidth;
    protected float arcHeight;
    /**
     * Fixed at 100 by 50 cells, giving 101 × 51 = 5151 vertices and 100 × 50 × 6 = 30000 indices.
     */
    protected int segmentsX;
    protected int segmentsY;
    protected int drawMode;

    /**
     * Plane orientation of the grid; the public constructor always passes Z.
     */
    private org.b.h.a.b.a axis;
    private boolean hasTexCoords;
    private boolean hasColors;

    public SphereMesh2(FishEyeTexture lensParams, float arcHeight, a_2 preTransform, a_2 postTransform) {
        this(lensParams, arcHeight, org.b.h.a.b.a.Z, preTransform,postTransform);
    }

    /**
     * preTransform and postTransform must be non-null here whenever texture coordinates are built,
     * because fillTexCoords calls both for every vertex.
     */
    private SphereMesh2(FishEyeTexture lensParams, float arcHeight, final org.b.h.a.b.a axis, a_2 preTransform, a_2 postTransform) {
        this.preTransform = preTransform;
        this.postTransform = postTransform;
       
        this.lensParams = lensParams;
        this.arcWidth = arcHeight * 2f;
        this.arcHeight = arcHeight;
        this.segmentsX = 100;
        this.segmentsY = 50;
        this.axis = axis;

        this.hasTexCoords = true;
        this.hasColors = false;
        this.drawMode = 1;

        // When the inherited flag D is set, texture coordinates are dropped and white vertex
        // colors are produced instead, so fillLensCoords is skipped.
        if (D) {
            aa = 3;
            hasTexCoords = false;
            hasColors = true;
            a(false);
            b(0xffffff);
        }

        // Vertices are stored with x outer and y inner, so vertex (x, y) sits at x * (segmentsY +
        // 1) + y; the index loop relies on this through stride.
        final int vertexCount = (this.segmentsX + 1) * (this.segmentsY + 1);
        float zLimCoord = drawMode == 3 ? (1) : (1);

        float[] vertices = new float[vertexCount * 3];
        float[] normals = new float[vertexCount * 3];
        int[] indices = new int[this.segmentsX * this.segmentsY * 6];

        for (int x = 0, i = 0; x <= this.segmentsX; x++) {
            for (int y = 0; y <= this.segmentsY; y++) {
                // Centers the grid on the origin: with arcHeight 2, nx runs from -2 at x = 0 to 2
                // at x = 100, and ny runs from -1 to 1.
                final float nx = ((float)x / this.segmentsX - 0.5f) * this.arcWidth;
                final float ny = ((float)y / this.segmentsY - 0.5f) * this.arcHeight;

                if (this.axis == org.b.h.a.b.a.X) {
                    vertices[i] = 0.0f;
                    vertices[i + 1] = nx;
                    vertices[i + 2] = ny;
                } else if (this.axis == org.b.h.a.b.a.Y) {
                    vertices[i] = nx;
                    vertices[i + 1] = 0.0f;
                    vertices[i + 2] = ny;
                } else if (this.axis == org.b.h.a.b.a.Z) {
                    vertices[i] = nx;
                    vertices[i + 1] = ny;
                    vertices[i + 2] = 0.0f;
                }

                // Every vertex gets the unit normal along axis, since zLimCoord is 1 in both
                // branches.
                normals[i] = this.axis == org.b.h.a.b.a.X ? zLimCoord : 0.0f;
                normals[i + 1] = this.axis == org.b.h.a.b.a.Y ? zLimCoord : 0.0f;
                normals[i + 2] = this.axis == org.b.h.a.b.a.Z ? zLimCoord : 0.0f;

                i += 3;
            }
        }

        float[] lens1Coords = null;
        float[] lens0Coords = null;

        if (this.hasTexCoords) {
            lens1Coords = new float[vertexCount * 2];
            lens0Coords = new float[vertexCount * 2];

            fillLensCoords(lens1Coords, lens0Coords);
        }

        // Each cell becomes two triangles over its four corners; for example, i = 0 and j = 0 give
        // corners 0, 1, 51 and 52 with stride 51.
        final int stride = this.segmentsY + 1;
        int index = 0;

        for (int i = 0; i < this.segmentsX; i++) {
            for (int j = 0; j < this.segmentsY; j++) {
                final int corner0 = i * stride + j;
                final int corner1 = corner0 + 1;
                final int corner2 = (i + 1) * stride + j;
                final int corner3 = corner2 + 1;
                if (this.axis == org.b.h.a.b.a.X || this.axis == org.b.h.a.b.a.Z) {
                    indices[index++] = corner2;
                    indices[index++] = corner3;
                    indices[index++] = corner0;

                    indices[index++] = corner3;
                    indices[index++] = corner1;
                    indices[index++] = corner0;
                } else {
                    // For the Y axis the same two triangles are emitted with reversed winding.
                    indices[index++] = corner2;
                    indices[index++] = corner0;
                    indices[index++] = corner3;

                    indices[index++] = corner3;
                    indices[index++] = corner0;
                    indices[index++] = corner1;
                }
            }
        }

        // vertex colors
        float[] colors = null;

        // RGBA, opaque white for every vertex.
        if (this.hasColors) {
            colors = new float[vertexCount * 4];
            for (int k = 0, colorCount = vertexCount * 4; k < colorCount; k += 4) {
                colors[k] = 1.0f;
                colors[k + 1] = 1.0f;
                colors[k + 2] = 1.0f;
                colors[k + 3] = 1.0f;
            }
        }

        // 1. vertices
        // 2. normals
        // 3. texcoords of lens 1
        // 4. texcoords of lens 0
        // 5. vertex colors
        // 6. index data
        this.a(vertices, normals, lens1Coords, lens0Coords, colors, indices);
    }
    
    /**
     * Rebuilds both coordinate sets from the current transforms and lens data. Each set goes into
     * a direct, native-order float buffer (4 bytes per float) passed to b_2.a, lens 1 with N.p()
     * and lens 0 with N.q(), the same order the constructor uses.
     */
    @Override
    protected final void a() {
        float[] lens1Coords = new float[(this.segmentsY + 1) * (this.segmentsX + 1) * 2];
        float[] lens0Coords = new float[(this.segmentsY + 1) * (this.segmentsX + 1) * 2];
        fillLensCoords(lens1Coords, lens0Coords);
        
        float[][] data = new float[][]{lens1Coords, lens0Coords};
        
        {
            float[] txtOV = data[0];

            FloatBuffer textureData = ByteBuffer.allocateDirect(txtOV.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureData.put(txtOV);
            b_2.a(this.N.p(), textureData, false);
        }
        
        {
            float[] texWOV = data[1];

            FloatBuffer textureData2 = ByteBuffer.allocateDirect(texWOV.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureData2.put(texWOV);
            b_2.a(this.N.q(), textureData2, false);
        }
    }
    
    /**
     * Lens 1 fills the first array with only the shared transforms. Lens 0 fills the second after
     * an extra transformHead2.a(Z, 180.0) step, so the two sets differ by that step and by each
     * lens's own parameters.
     */
    private void fillLensCoords(float[] lens1Coords, float[] lens0Coords) {
        {
            Lens lens = lensParams.getLens(1);
            a_2 transformHead = new a_2();
            fillTexCoords(transformHead, lens, lens1Coords);
        }
        
        {
            Lens lens2 = lensParams.getLens(0);
            
            a_2 transformHead2 = new a_2();
            transformHead2.a(org.b.h.a.b.a.Z, 180.0);
            fillTexCoords(transformHead2, lens2, lens0Coords);
        }
    }
    
    private void fillTexCoords(a_2 transformHead, Lens lens, float[] data) {
        // The fixed -90 step and the negated pitch, yaw and roll are added in this order once per
        // call, then applied to every vertex.
        final a_2 transformLens = new a_2();
        transformLens.a(org.b.h.a.b.e, -90.0);
        transformLens.a(org.b.h.a.b.e, -lens.getPitchAngle());
        transformLens.a(org.b.h.a.b.f, -lens.getYawAngle());
        transformLens.a(org.b.h.a.b.d, -lens.getRollAngle());

        int idx = 0;
        for (int i=0;i<=segmentsX;++i) {
            for (int j=0;j<=segmentsY;++j) {
                // j maps to a polar parameter from 0 to π, giving a third component of -1 at j = 0
                // and +1 at j = segmentsY. i maps to longitude from 2π down to 0, so i = 0 and i =
                // segmentsX give the same direction. Example: i = 25, j = 25 of 100 × 50 gives i_x
                // = 1.5π and i_y = π/2, which is direction (0, -1, 0).
                double i_y = (double)j/(double)(segmentsY) * PI;

                double i_z = -cos(i_y);
                double sin_i_y = sin(i_y);
                double i_x = ((double)1.0f - (double)i/(double)(segmentsX)) * (2 * PI);
                double i_x_x = cos(i_x) * sin_i_y;
                double i_x_y = sin_i_y * sin(i_x);

                org.b.h.a.b vecToCamera = new org.b.h.a.b(i_x_x, i_x_y, i_z);

                // The steps run in a fixed order: shared transforms first, then the per-lens head
                // step, then the lens attitude; reordering them changes the result.
                preTransform.a(vecToCamera);

                postTransform.a(vecToCamera);

                transformHead.a(vecToCamera);

                //镜头姿态旋转
                transformLens.a(vecToCamera);

                // The angle from the third component's axis is atan2 of the length of the a_3, b_3
                // part over c, in the range 0 to π. It is then capped at half the blend-widened
                // span plus 10 degrees: blendWidth 10 gives (180 + 10) / 2 + 10 = 105 degrees, so
                // every direction beyond that lands on the same radius.
                double polarAngle = atan2(sqrt(vecToCamera.a_3 * vecToCamera.a_3 + vecToCamera.b_3 * vecToCamera.b_3), vecToCamera.c);

                // fish eye
                polarAngle = Math.min(polarAngle, Math.toRadians((180.0f + lens.getBlendWidth()) / 2.0f + 10.0f));

                // Angle around the lens axis, used below to place the radius around the lens
                // center.
                double azimuth = atan2(vecToCamera.b_3, vecToCamera.a_3);

                // 方向映射到鱼眼图像上的像素坐标
                double newr = lens.evaluate(polarAngle / Math.PI * 180.0) / lens.evaluate((lens.getFieldOfView() / 2)) * lens.getCenterR();
                // newr is the lens curve at the polar angle in degrees, divided by its value at
                // half the field of view, times centerR. A direction at exactly half the field of
                // view therefore lands at radius centerR, and the point is then offset from the
                // lens center.
                double newx = newr * cos(azimuth) + lens.getCenterX();
                double newy = newr * sin(azimuth) + lens.getCenterY();

                // Dividing by the source image size turns pixel positions into texture
                // coordinates, two floats per vertex in the same x-outer order as the vertices.
                data[idx++] = (float)newx / (float)lens.getOriginWidth();
                data[idx++] = (float)newy / (float)lens.getOriginHeight();
            }
        }
        
    }

    public final float getArcWidth() {
        return this.arcWidth;
    }

    public final float getArcHeight() {
        return this.arcHeight;
    }
    
}
