/*
 * Builds a textured flat sticker as a grid mesh and supplies the uniforms its planar logo shader
 * reads. init() runs once: it creates the vertex and fragment shaders, binds the texture and
 * attaches the program. Each time the fragment shader's a() runs, it re-reads this object's
 * fields, so later changes to alpha, center or mirroring show up without a rebuild. bindFrame()
 * builds the mesh once, on its first call. The overriding render method runs queued tasks before
 * it delegates to the superclass.
 */
package com.melsatra.insta360.sdk.render.sticker;

import android.util.Log;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;

import java.util.LinkedList;

import org.b.c_2;
import org.b.h.a_2;

public final class PlanarStickerModel extends c_2 implements StickerModel {
    private static final String tag = SphericalSticker.class.getSimpleName();

    /**
     * With these defaults the grid has 100 by 50 cells, which gives 101 * 51 = 5151 vertices and
     * 30000 indices.
     */
    private int	columns = 100;
    private int	rows = 50;
    private boolean	hasTexCoords = true;
    private boolean	hasVertexColors = false;
    /**
     * Selects which coordinate stays zero for every vertex; with Z the plane lies in x/y.
     */
    private org.b.h.a.b.a	planeAxis = org.b.h.a.b.a.Z;
    private a_2	preMatrix = new a_2();
    private a_2	postMatrix = new a_2();
    /**
     * Both flags are set on first use and never cleared, so init() and bindFrame() do their work
     * once per instance.
     */
    private boolean	initialized = false;
    private boolean	meshBuilt = false;

    protected float alpha = 1f;
    protected org.b.h.a.b center = org.b.h.a.b.g; // 中心点所在位置
    protected a_2	offsetMatrix = new a_2();
    protected boolean syncFromFrame = false;
    /**
     * Producers and the render loop must both lock on this list, because polling is synchronized
     * on it.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    protected String name;

    protected boolean mirrorHorizontal = false; // 水平镜像

    private int circleWidth;
    private int circleHeight;
    private float circleRadius;
    private int width;
    private int height;

    private float angleRad;
    private float rotation;
    private org.b.g.d.a texture; // 图片资源

    /**
     * width and height are fixed at 4 and 2, so the plane spans x in [-2, 2] and y in [-1, 1];
     * angleDeg is stored in radians, e.g. 90 becomes about 1.5708.
     */
    public PlanarStickerModel(String name, int circleWidth, int circleHeight, float circleRadius,
                              double angleDeg, float rotation, float alpha, org.b.g.d.a texture, boolean syncFromFrame) {
        this.syncFromFrame = syncFromFrame;
        this.name = name;
        this.alpha = alpha;
        this.width = 4;
        this.height = 2;
        this.texture = texture;
        this.circleWidth = circleWidth;
        this.circleHeight = circleHeight;
        this.circleRadius = circleRadius;
        this.angleRad = (float) Math.toRadians(angleDeg);
        Log.i("PlanarStickerModel", "mAngle:" + angleRad);

        this.n();
        this.reverseResult = true;
        hasTexCoords = true;
        hasVertexColors = false;
        this.rotation = rotation;
        Log.i(tag, " mAngle:" + angleDeg + " rotation:" + rotation);

        // When D is set, texture coordinates are dropped and vertex colors enabled, so bindFrame()
        // fills every vertex with opaque white instead of UVs.
        if (D) {
            aa = 3;
            hasTexCoords = false;
            hasVertexColors = true;
            a(false);
            b(0x00FFFFFF);
        }
    }

    @Override
    public final void setPreMatrix(a_2 preMatrix) {
        this.preMatrix = preMatrix.e();
    }

    @Override
    public final void setPostMatrix(a_2 postMatrix) {
        this.postMatrix = postMatrix.e();
    }

    /**
     * The input (a_3, b_3, c) is stored as (c, a_3, b_3), e.g. (1, 2, 3) becomes (3, 1, 2). When
     * e().b() of the new center equals f exactly, component by component, the offset matrix is
     * also turned 180 degrees about Z.
     */
    public final void setCenter(org.b.h.a.b center) {
        // 坐标分量按 (z, x, y) 顺序重排
        this.center = new org.b.h.a.b(center.c, center.a_3, center.b_3);
        this.offsetMatrix = org.b.h.b.b(org.b.h.a.b.f, this.center).e();

        final org.b.h.a.b direction = this.center.e().b();
        final org.b.h.a.b forward = org.b.h.a.b.f;
        if (forward.a_3 == direction.a_3 && forward.b_3 == direction.b_3 && forward.c == direction.c) {
            this.offsetMatrix.a(org.b.h.a.b.a.Z, 180);
        }
    }

    public final float getCenterTheta() {

        // Returns a value in (-180, 180]; e.g. a_3 = 0 and b_3 = 1 gives 90. Because of the
        // reordering in setCenter, a_3 here is the caller's c.
        return (float) Math.toDegrees(Math.atan2(center.b_3 , center.a_3));
    }

    @Override
    public final void init() {
        if (!initialized) {
            initialized = true;

            final a_2 flipMatrix = new a_2();
            // Uploaded as uMatrix; the anonymous shader below captures it.
            flipMatrix.a(org.b.h.a.b.a.X, 180);

            final org.b.g.c.e vs = new org.b.g.c.e(R.raw.simple_vertex_shader);
            // super.a() runs before the uploads; every value is read from the fields at call time.
            final org.b.g.c.c fs = new org.b.g.c.c(R.raw.simple_planar_logo_shader) {
                @Override
                public final void a() {
                    super.a();
                    a("uWidth", width * 1f);
                    a("uHeight", height * 1f);
                    a("uCircleWidth", circleWidth * 1f);
                    a("uCircleHeight", circleHeight * 1f);
                    a("uCircleRadius", circleRadius * 1f);
                    a("uRotation", rotation * 1f);
                    a("uAngle", angleRad * 1f);
                    b("uMatrix", flipMatrix.d());
                    b("uPreMatrix", preMatrix.d());
                    b("uPostMatrix", postMatrix.d());
                    a("uAlpha", alpha * 1f);
                    a("uCenter", new float[]{(float) center.a_3, (float) center.b_3, (float) center.c});
                    b("uOffsetMatrix", offsetMatrix.d());
                    a("uTest", 0);
                    a("uCenterTheta", getCenterTheta());
                    // The boolean goes to the shader as 1 or 0.
                    a("uHorizontalMirrorImage", mirrorHorizontal ? 1 : 0);
                }
            };
            Log.i(tag, "mCircleWidth:" + circleWidth + " mCircleHeight:" + circleHeight + " mCircleRadius:" + circleRadius + " mAngle:" + angleRad);
            final org.b.g.a_2 sp = new org.b.g.a_2(name, vs, fs);
            vs.m = false;
            fs.m = false;
            sp.e = 0;
            sp.a(0);

            // A texture failure is only printed, and the program is still attached below.
            try {
                sp.a(texture);
            } catch (org.b.g.d.a.b e) {
                e.printStackTrace();
            }

            this.a(sp);
        }
    }

    @Override
    public final void bindFrame(final ProjectionModel model) {
        if (!meshBuilt) {
            // This copy happens only on the first bindFrame(), so it replaces any matrices set
            // earlier through setPreMatrix or setPostMatrix.
            if (syncFromFrame) {
                preMatrix = model.getPreRotation().e();
                postMatrix = model.getPostRotation().e();
            }

            // Example with the defaults: 15453 position floats, 10302 texture floats, and 100 * 50
            // * 6 = 30000 indices.
            final int numVertices = (columns + 1) * (rows + 1);
            final float[] positionData = new float[numVertices * 3];
            float[] textureData = null;
            if (hasTexCoords) {
                textureData = new float[numVertices * 2];
            }
            float[] normals = new float[numVertices * 3];
            float[] vertexColorData = null;
            if (hasVertexColors) {
                vertexColorData = new float[numVertices * 4];
            }
            final int[] indexData = new int[columns * rows * 6];
            int offsetPos = 0;
            int offsetTex = 0;
            // The outer loop walks columns and the inner loop rows, so a vertex's index is i *
            // (rows + 1) + j; the index loop below depends on this layout.
            for (int i = 0; i <= columns; i++) {
                for (int j = 0; j <= rows; j++) {
                    // i = 0 gives x = -2, i = 100 gives x = 2; y likewise runs from -1 to 1.
                    final float x = ((float) i / columns - 0.5f) * width;
                    final float y = ((float) j / rows - 0.5f) * height;
                    if (planeAxis == org.b.h.a.b.a.X) {
                        positionData[offsetPos] = 0;
                        positionData[offsetPos + 1] = x;
                        positionData[offsetPos + 2] = y;
                    } else if (planeAxis == org.b.h.a.b.a.Y) {
                        positionData[offsetPos] = x;
                        positionData[offsetPos + 1] = 0;
                        positionData[offsetPos + 2] = y;
                    } else if (planeAxis == org.b.h.a.b.a.Z) {
                        positionData[offsetPos] = x;
                        positionData[offsetPos + 1] = y;
                        positionData[offsetPos + 2] = 0;
                    }
                    if (hasTexCoords) {
                        // Both axes are reversed: i = 0 maps to u = 1, and i = columns maps to u =
                        // 0.
                        final float u = 1f - ((float) i / columns);
                        final float v = 1f - ((float) j / rows);
                        textureData[offsetTex++] = u;
                        textureData[offsetTex++] = v;
                    }
                    // The normal is the unit vector along planeAxis.
                    normals[offsetPos] = (planeAxis == org.b.h.a.b.a.X ? 1 : 0);
                    normals[offsetPos + 1] = (planeAxis == org.b.h.a.b.a.Y ? 1 : 0);
                    normals[offsetPos + 2] = (planeAxis == org.b.h.a.b.a.Z ? 1 : 0);
                    // Positions and normals share offsetPos because each uses 3 floats per vertex.
                    offsetPos += 3;
                }
            }
            int offset = 0;
            final int colsProduct = rows + 1;
            for (int i2 = 0; i2 < columns; ++i2) {
                for (int j2 = 0; j2 < rows; ++j2) {
                    // base is (i2, j2), col is (i2, j2+1), row is (i2+1, j2) and p4 is (i2+1,
                    // j2+1); for the first cell these are 0, 1, 51 and 52.
                    final int base = i2 * colsProduct + j2;
                    final int col = base + 1;
                    final int row = (i2 + 1) * colsProduct + j2;
                    final int p4 = row + 1;
                    // 三角形绕序随平面朝向而定
                    if (planeAxis == org.b.h.a.b.a.X || planeAxis == org.b.h.a.b.a.Z) {
                        indexData[offset++] = row;
                        indexData[offset++] = p4;
                        indexData[offset++] = base;
                        indexData[offset++] = p4;
                        indexData[offset++] = col;
                        indexData[offset++] = base;
                    } else {
                        indexData[offset++] = row;
                        indexData[offset++] = base;
                        indexData[offset++] = p4;
                        indexData[offset++] = p4;
                        indexData[offset++] = base;
                        indexData[offset++] = col;
                    }
                }
            }
            if (hasVertexColors) {
                final int n = numVertices * 4;
                for (int k = 0; k < n; k += 4) {
                    vertexColorData[k] = 1f;
                    vertexColorData[k + 1] = 1f;
                    vertexColorData[k + 2] = 1f;
                    vertexColorData[k + 3] = 1f;
                }
            }
            // Depending on the flags, textureData or vertexColorData is null here.
            this.a(positionData, normals, textureData, vertexColorData, indexData);
            meshBuilt = true;
        }
    }

    @Override
    public final void a(final org.b.d.a renderTarget, final a_2 cameraTrans, final a_2 projTrans, final a_2 worldTrans, final org.b.g.a_2 parentSp) {
        // 渲染前先执行排队的任务
        while (true) {
            Runnable task;
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        super.a(renderTarget, cameraTrans, projTrans, worldTrans, parentSp);
    }

    @Override
    protected final void f_() {

    }

    @Override
    protected final void a() {

    }

    @Override
    public final void update() {
        // Only sets ar; the mesh is not rebuilt, since meshBuilt stays true.
        this.ar = true;
    }
}
