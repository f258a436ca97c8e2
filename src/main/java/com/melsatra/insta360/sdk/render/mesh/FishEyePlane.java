/*
 * Builds a flat 2:1 grid mesh whose texture coordinates send each vertex through a fisheye lens
 * model, so each vertex samples the lens image at one longitude/latitude direction. The
 * constructor fixes the grid size and axis, then calls buildMesh once to create all arrays.
 * setLens reruns buildMesh in its re-upload mode when it is given a different lens. buildMesh lays
 * out the vertices column by column, gives each vertex a UV from a point on a unit sphere, then
 * emits two triangles per grid cell.
 */
package com.melsatra.insta360.sdk.render.mesh;

import com.melsatra.insta360.arutils.lens.Lens;
import com.melsatra.insta360.arutils.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.b.b_2;
import org.b.c_2;
import org.b.h.a_2;

/**
 * 一个鱼眼模型平面
 */
public final class FishEyePlane extends c_2 {
    private final float PI = 3.1415927f;
    private Lens lens;
    protected float width;
    protected float radius;
    protected int columns;
    protected int rows;
    private org.b.h.a.b.a axis;
    private boolean hasUV;
    private boolean hasAlpha;
    protected int drawMode;

    /**
     * 默认平面位于XY平面，中心在原点
     */
    private FishEyePlane(Lens lens, float planeSize, org.b.h.a.b.a axis) {
        this.lens = lens;
        // The plane spans twice its size horizontally and once vertically, so with the 100 by 50
        // grid each cell is square: planeSize 1 gives x in [-1, 1] and y in [-0.5, 0.5].
        this.width = planeSize * 2.0f;
        this.radius = planeSize;
        this.columns = 100;
        this.rows = 50;
        this.axis = axis;
        this.hasUV = true;
        this.hasAlpha = true;
        this.drawMode = 1;
        // When D is set, hasUV is turned off before the build, so the UV block in buildMesh is
        // skipped and mUVs stays null.
        if (D) {
            this.aa = 3;
            this.hasUV = false;
            this.hasAlpha = true;
            this.a(false);
            this.b(0xFFFFFF);
        }
        buildMesh(false);
    }

    public FishEyePlane(Lens lens, float size) {
        this(lens, size, org.b.h.a.b.a.Z);
    }

    public final void setLens(Lens lens) {
        // Rebuilds only when the current and new lens are both non-null and not equal; a null
        // argument or an equal lens leaves the mesh untouched. The rebuild takes the re-upload
        // path, so the mesh must already exist from the constructor.
        if (this.lens != null && lens != null && !this.lens.equals(lens)) {
            this.lens = lens;
            buildMesh(true);
        }
    }

    /**
     * With useSubData false the whole mesh is handed to a(...). With true every array is
     * recomputed but only the UV and vertex data are uploaded again, since normals and indices do
     * not depend on the lens. lens must be non-null, as the log call dereferences it.
     */
    private void buildMesh(boolean useSubData) {
        // With 100 columns and 50 rows this is 101 * 51 = 5151 vertices, and the index array below
        // holds 100 * 50 * 6 = 30000 entries.
        int vertexCount = (columns + 1) * (rows + 1);
        float[] mVertices = new float[vertexCount * 3];
        float[] mUVs = null;
        if (this.hasUV) {
            mUVs = new float[vertexCount * 2];
        }
        float[] mNormals = new float[vertexCount * 3];
        float[] mAlphas = null;
        if (this.hasAlpha) {
            mAlphas = new float[vertexCount * 4];
        }
        int[] mIndices = new int[columns * rows * 6];
        int idx_v = 0, idx_uv = 0;
        Logger.info("FishEyeStitchPlane", "lens=" + lens.toString() + ";" + axis);
        for (int i = 0; i <= columns; i++) {
            // Vertices are stored column-major, so vertex (i, j) sits at index i * (rows + 1) + j,
            // which the index loop relies on. idx_v steps three floats per vertex, while idx_uv
            // steps two.
            for (int j = 0; j <= rows; j++, idx_v += 3) {
                float x = ((float) i / columns - 0.5f) * width;
                float y = ((float) j / rows - 0.5f) * radius;
                if (axis == org.b.h.a.b.a.X) {
                    mVertices[idx_v] = 0.0f;
                    mVertices[idx_v + 1] = x;
                    mVertices[idx_v + 2] = y;
                } else if (axis == org.b.h.a.b.a.Y) {
                    mVertices[idx_v] = x;
                    mVertices[idx_v + 1] = 0.0f;
                    mVertices[idx_v + 2] = y;
                } else if (axis == org.b.h.a.b.a.Z) {
                    mVertices[idx_v] = x;
                    mVertices[idx_v + 1] = y;
                    mVertices[idx_v + 2] =  0.0f;
                }

                // 将该点投影到纹理坐标系里
                if (this.hasUV) {
                    // The rotation starts with a fixed -90 step, then takes the lens pitch, yaw
                    // and roll with their signs flipped, in that order.
                    a_2 rotation = new a_2();
                    rotation.a(org.b.h.a.b.e, -90.0);
                    rotation.a(org.b.h.a.b.e, -lens.getPitchAngle());
                    rotation.a(org.b.h.a.b.f, -lens.getYawAngle());
                    rotation.a(org.b.h.a.b.d, -lens.getRollAngle());
                    // 默认 openGl 坐标系
                    double phi = PI * ((double) j / rows);
                    double zz = -Math.cos(phi);
                    double yy = Math.sin(phi);
                    double theta = 2 * PI * (1.0 - ((double) i / columns));
                    double xx = yy * Math.cos(theta);
                    double zz2 = yy * Math.sin(theta);
                    org.b.h.a.b v = new org.b.h.a.b(xx, zz2, zz);

                    rotation.a(v);
                    // p is the angle between the rotated direction and the third axis (0..PI), and
                    // angle is its azimuth around that axis.
                    double p = Math.atan2(Math.sqrt(v.a_3 * v.a_3 + v.b_3 * v.b_3), v.c);
                    double angle = Math.atan2(v.b_3, v.a_3);
                    // The lens curve is evaluated in degrees and scaled so a ray at half the field
                    // of view lands exactly centerR from the image centre; if p equals half the
                    // field of view the ratio is 1.
                    p = lens.evaluate(p / Math.PI * 180.0) / lens.evaluate(lens.getFieldOfView() / 2) * lens.getCenterR();
                    double xxx = p * Math.cos(angle) + lens.getCenterX();
                    double yyy = p * Math.sin(angle) + lens.getCenterY();
                    // Pixel coordinates are divided by the source image size to give texture
                    // coordinates.
                    mUVs[idx_uv++] = (float) xxx / lens.getOriginWidth();
                    mUVs[idx_uv++] = (float) yyy / lens.getOriginHeight();
                }
                // Every normal is the unit vector of the chosen axis, as fits a flat plane.
                mNormals[idx_v] = this.axis == org.b.h.a.b.a.X ? 1.0f : 0.0f;
                mNormals[idx_v + 1] = this.axis == org.b.h.a.b.a.Y ? 1.0f : 0.0f;
                mNormals[idx_v + 2] = this.axis == org.b.h.a.b.a.Z ? 1.0f : 0.0f;
            }
        }
        int _i = 0, len = rows + 1;
        for (int k = 0; k < columns; k++) {
            for (int l = 0; l < rows; l++) {
                int xx1 = k * len + l;
                int xx2 = xx1 + 1;
                int xx3 = (k + 1) * len + l;
                int xx4 = xx3 + 1;
                // Each cell (k, l) becomes two triangles over its four corners. The Y plane lists
                // the corners in the opposite order from X and Z, so changing this flips the
                // triangles' facing.
                if (axis == org.b.h.a.b.a.X || axis == org.b.h.a.b.a.Z) {
                    mIndices[_i++] = xx3;
                    mIndices[_i++] = xx4;
                    mIndices[_i++] = xx1;
                    mIndices[_i++] = xx4;
                    mIndices[_i++] = xx2;
                    mIndices[_i++] = xx1;
                } else {
                    mIndices[_i++] = xx3;
                    mIndices[_i++] = xx1;
                    mIndices[_i++] = xx4;
                    mIndices[_i++] = xx4;
                    mIndices[_i++] = xx1;
                    mIndices[_i++] = xx2;
                }
            }
        }
        if (this.hasAlpha) {
            // Every vertex gets four alpha components, all set to 1.
            for (int i = 0, l = mAlphas.length; i < l; i += 4) {
                mAlphas[i] = 1.0f;
                mAlphas[i + 1] = 1.0f;
                mAlphas[i + 2] = 1.0f;
                mAlphas[i + 3] = 1.0f;
            }
        }
        if (useSubData) {
            // Four bytes per float, in native byte order, for both re-uploaded arrays.
            FloatBuffer uvBuffer = ByteBuffer.allocateDirect(4 * mUVs.length).order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            uvBuffer.put(mUVs);
            b_2.a(N.p(), uvBuffer, false);
            FloatBuffer vBuffer = ByteBuffer.allocateDirect(4 * mVertices.length).order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            vBuffer.put(mVertices);
            b_2.a(N.n(), vBuffer, false);
        } else
            a(mVertices, mNormals, mUVs, mAlphas, mIndices);
    }

    public final float getWidth() {
        return this.width;
    }

    public final float getRadius() {
        return this.radius;
    }


}
