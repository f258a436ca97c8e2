/*
 * Draws an image as a cap on a sphere of radius 800 and lets the user move, resize and turn it by
 * touch. The cap mesh has segmentsW (100) segments per ring and a ring count that grows with the
 * cap angle. bindFrame builds the mesh once through rebuildMesh. f_ regenerates positions on each
 * call but uploads indices only after setAngle has changed the angle, and a() regenerates texture
 * coordinates. Touch works as a small state machine: handleTouchMove turns a short tap on the
 * sticker into DRAGGING and then moves its center. handleTouch acts only while DRAGGING and reads
 * two-finger gestures as either a zoom of the angle or a turn of rotation.
 */
package com.melsatra.insta360.sdk.render.sticker;

import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Stack;

import org.b.b_2;
import org.b.c_2;
import org.b.h.a_2;

public class SphericalSticker extends c_2 implements StickerModel, TouchHandler {
    private static final String TAG = SphericalSticker.class.getSimpleName();

    /**
     * When true, fillMeshData also passes each vertex through the bindFrame matrices,
     * fillTextureCoords folds rotation into the texture, updateCenter takes its other branch, and
     * dragging is off because handleDrag returns false and the picking override returns null.
     */
    protected boolean centered;
    protected String stickerKey;
    protected org.b.h.a.b center = org.b.h.a.b.e.e();
    /**
     * Two floats per mesh vertex, rebuilt by fillTextureCoords; it stays null while
     * useTextureCoords is false, and rebuildMesh passes it on as it is.
     */
    protected float[] textureCoords;
    protected StickerListener listener;
    protected boolean mirrored = false;

    private final float PI = (float) Math.PI;
    private boolean useTextureCoords = true;
    private boolean useVertexColor = false;
    /**
     * Limits in degrees that setAngle clamps the cap angle to; the constructor does not apply
     * them.
     */
    private float maxAngle = 60.0f;
    private float minAngle = 5.0f;
    /**
     * Set by setAngle because a new angle changes the ring count and so the index list; f_ uploads
     * indices only while it is set, then clears it.
     */
    private boolean needsIndexUpdate = false;
    /**
     * Makes init run only once per instance.
     */
    private boolean shaderCreated = false;
    /**
     * Makes bindFrame build the mesh only on its first call.
     */
    private boolean initialized = false;
    private a_2 leftEyeMatrix = new a_2();
    private a_2 rightEyeMatrix = new a_2();
    /**
     * Counts drawn frames up to 10 and reaches the shader as uFrameCounter; init resets it to 0.
     */
    private int frameCounter = 0;
    private float alpha = 1.0f;
    /**
     * Work for the render thread; the draw override empties it before each frame.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private int touchState = TouchState.IDLE;
    /**
     * 0 while a two-finger gesture is undecided, otherwise GestureType.ZOOM or ROTATE.
     */
    private int gestureMode;
    private long touchDownTime;
    /**
     * Screen point at the middle of the sticker's picked outline, taken on ACTION_DOWN while
     * dragging; null leaves moves without effect.
     */
    private double[] anchorPoint;
    /**
     * Screen point of the last ACTION_DOWN, used both for tap detection and as the origin of drag
     * offsets.
     */
    private double[] touchStart;
    /**
     * Finger spacing and finger-line slope at the previous two-finger event, the baselines for
     * zoom and turn.
     */
    private double lastPinchDistance;
    private double lastPinchSlope;

    /**
     * Angular radius of the cap in radians, from the pole to the rim; getAngle and setAngle work
     * in degrees.
     */
    private float angle;
    /**
     * In-plane turn in degrees; handleTouch wraps it into [0, 360).
     */
    private float rotation;
    private int width;
    private int height;
    /**
     * Distance in image pixels from the image center that the cap rim maps to; StickerFactory
     * passes half the image diagonal.
     */
    private float stickerRadius;
    private float sphereRadius;
    private int segmentsW;
    private org.b.g.d.a texture;

    /**
     * Fixes the sphere radius at 800 and segmentsW at 100, and converts angle to radians without
     * clamping it. Angles under 3.6 degrees give segmentsH 0, a case that setAngle's 5-degree
     * floor rules out later.
     */
    public SphericalSticker(String stickerKey, int width, int height, float stickerRadius, double angle, float rotation, float alpha, org.b.g.d.a texture, boolean centered) {
        this.centered = centered;
        this.stickerKey = stickerKey;
        this.sphereRadius = 800;
        this.segmentsW = 100;
        this.texture = texture;
        this.width = width;
        this.height = height;
        this.stickerRadius = stickerRadius;
        this.alpha = alpha;
        this.angle = (float) Math.toRadians(angle);
        this.rotation = rotation;

        Log.i(TAG, "mSegmentsW:" + this.segmentsW + " mAngle:" + angle + " rotation:" + rotation + " :" + hashCode());

        // In this branch vertex colors replace texturing: rebuildMesh skips texture coordinates
        // and fills white, opaque colors.
        if (D) {
            aa = 3;
            useTextureCoords = false;
            useVertexColor = true;
            a(false);

            b(0xFFFFFF);
        }
    }

    /**
     * Clamps a degree value into [minAngle, maxAngle] before storing it as radians, so 70 becomes
     * 60 and 2 becomes 5. Every branch marks the indices for re-upload, because the ring count
     * depends on the angle. It is synchronized like f_.
     */
    private synchronized void setAngle(double angle) {
        Log.i("SphericalSticker", "angle:" + angle);
        if (angle >= minAngle && angle <= maxAngle) {
            this.angle = (float) Math.toRadians(angle);
            this.needsIndexUpdate = true;
        } else if (angle < minAngle) {
            this.angle = (float) Math.toRadians(minAngle);
            this.needsIndexUpdate = true;
        } else {
            this.angle = (float) Math.toRadians(maxAngle);
            this.needsIndexUpdate = true;
        }

        if (this.listener != null) {
            Math.toDegrees(this.angle);
        }
        this.ar = true;
        this.aq = true;
    }

    private double getAngle() {
        return Math.toDegrees(this.angle);
    }

    /**
     * Builds the shader pair and its node only once; later calls return at the guard. A failure to
     * attach the texture is printed, and the node is still added.
     */
    @Override
    public final void init() {
        if (shaderCreated) {
            return;
        }

        frameCounter = 0;
        shaderCreated = true;
        org.b.g.c.e vertex_shader = new org.b.g.c.e(R.raw.simple_vertex_shader);
        // The overriding a() pushes the uniforms each time it runs, so frameCounter, alpha and
        // mirrored are read live rather than fixed at init; mirrored is sent as 1 or 0.
        org.b.g.c.c fragment_shader = new org.b.g.c.c(R.raw.simple_logo_shader) {
            @Override
            public final void a() {
                super.a();
                a("uFrameCounter", SphericalSticker.this.frameCounter);
                a("uAlpha", SphericalSticker.this.alpha);
                a("uHorizontalMirrorImage", SphericalSticker.this.mirrored ? 1 : 0);
                a("uTest", 0);
            }
        };
        org.b.g.a_2 node = new org.b.g.a_2(stickerKey, vertex_shader, fragment_shader);
        vertex_shader.m = false;
        fragment_shader.m = false;
        node.e = 0.0f;
        node.a(0);
        try {
            node.a(texture);
        } catch (org.b.g.d.a.b e) {
            e.printStackTrace();
        }
        a(node);
    }

    /**
     * Keeps the new center in this.center, which handleTouch passes back in when only rotation has
     * changed.
     */
    public final void updateCenter(org.b.h.a.b center) {
        this.center = center.e();
        if (centered) {
            org.b.h.b vec = org.b.h.b.b(org.b.h.a.b.e, this.center);
            vec.c(new org.b.h.b().a(org.b.h.a.b.e, 90.0));
            a(vec);
        } else {
            Log.i("eeeeee", "center:" + center);
            org.b.h.b vec = org.b.h.b.b(this.center, org.b.h.a.b.e);
            // a center on the vertical axis gets no extra quarter turn
            float w = this.center.a_3 == 0.0 && this.center.c == 0.0 && Math.abs(this.center.b_3) == 1.0 ? 0.0f : 90.0f;
            // The turn in degrees is -rotation, minus the quarter turn, plus atan2(c, a_3) of the
            // center; a center with c 0 and a_3 1 at rotation 0 gives -90.
            vec.b(new org.b.h.b().a(this.center, -this.rotation - w + ((float) Math.toDegrees(Math.atan2(this.center.c, this.center.a_3)))));
            a(vec);
        }
    }

    /**
     * Returning null for centered stickers leaves handleTouchMove without an anchor, so those
     * stickers cannot be moved.
     */
    @Override
    public final synchronized Stack<org.b.h.a.b> a(int[] vp, float rot) {
        if (centered) {
            return null;
        }
        return super.a(vp, rot);
    }

    /**
     * Runs once: it takes the projection's pre and post rotations, which fillMeshData applies to
     * centered stickers, and builds the first mesh from them. setPreMatrix and setPostMatrix
     * replace these matrices for later f_ calls.
     */
    @Override
    public final void bindFrame(ProjectionModel modelSet) {
        if (initialized) {
            return;
        }
        leftEyeMatrix = modelSet.getPreRotation().e();
        rightEyeMatrix = modelSet.getPostRotation().e();
        Log.i("vec", "mAngle:" + angle);
        rebuildMesh();
        initialized = true;
    }

    /**
     * Runs every queued task before drawing, so their changes show in this frame. Each task is
     * taken under the queue's lock but run outside it, so a task may queue another, and that one
     * runs in the same loop.
     */
    @Override
    public final void a(org.b.d.a surface, a_2 global_model_matrix, a_2 view_matrix, a_2 proj_matrix, org.b.g.a_2 shader) {
        while (true) {
            Runnable pendingTask;
            synchronized (pendingTasks) {
                pendingTask = pendingTasks.poll();
            }
            if (pendingTask == null) {
                break;
            }
            pendingTask.run();
        }
        // Stays at 10 from the tenth frame on.
        if (frameCounter < 10) {
            frameCounter++;
        }
        super.a(surface, global_model_matrix, view_matrix, proj_matrix, shader);
    }

    @Override
    public final void setPreMatrix(a_2 pre) {
        leftEyeMatrix = pre;
    }

    @Override
    public final void setPostMatrix(a_2 post) {
        rightEyeMatrix = post;
    }

    /**
     * segmentsH is angle/π × segmentsW/2, truncated. At 60 degrees it is 16, giving 101 × 17 =
     * 1717 vertices and 100 × 2 × 16 × 3 = 9600 index slots. At 5 degrees it is 1.
     */
    private void rebuildMesh() {
        int segmentsH = (int) (angle / PI * segmentsW / 2.0F);
        int numVerts = (segmentsW + 1) * (segmentsH + 1);
        int numElements = ((segmentsW * 2) * segmentsH) * 3;
        float[] positions = new float[(numVerts * 3)];
        float[] normal = new float[(numVerts * 3)];
        int[] elements = new int[numElements];
        fillMeshData(segmentsH, positions, normal, elements);
        if (useTextureCoords) {
            fillTextureCoords(segmentsH, numVerts * 2);
        }

        // White, opaque vertex colors, filled only in the vertex-color mode.
        float[] colors = null;
        if (useVertexColor) {
            colors = new float[(numVerts * 4)];
            for (int i = 0; i < colors.length; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }
        a(positions, normal, textureCoords, GLES20.GL_STREAM_DRAW, colors, elements);
    }

    /**
     * Fills positions, normals and triangle indices ring by ring. Ring i lies at polar angle
     * angle·i/segmentsH from the pole, and its segmentsW + 1 points end with a duplicate of the
     * first one at 2π, which the last quad of the ring uses.
     */
    private void fillMeshData(int segmentsH, float[] positions, float[] normal, int[] elements) {
        int offset = 0;
        int elementIndex = 0;
        // Scales an untransformed point of length 800 back to length 1 for the normal: k is
        // 0.00125.
        float k = 1.0f / sphereRadius;
        a_2 ternimalMatrix = new a_2();
        ternimalMatrix.a(org.b.h.a.b.a.Y, 180.0d);
        a_2 preInverseMatrix = ternimalMatrix.b();
        a_2 preMatrix = leftEyeMatrix.e().b();
        a_2 postMatrix = rightEyeMatrix.e().b();
        for (int i = 0; i <= segmentsH; i++) {
            float angleY = this.angle * i / segmentsH;
            float cosY = this.sphereRadius * (float) Math.cos(angleY);
            float sinY = this.sphereRadius * (float) Math.sin(angleY);
            for (int j = 0; j <= segmentsW; j++) {
                float angleZ = (2 * PI * ((float) j)) / ((float) segmentsW);
                org.b.h.a.b pos = new org.b.h.a.b((float) Math.cos(angleZ) * sinY, sinY * (float) Math.sin(angleZ), cosY);
                // Every point passes through preInverseMatrix; centered stickers also pass through
                // postMatrix and then preMatrix, both set by bindFrame.
                preInverseMatrix.a(pos);
                if (centered) {
                    postMatrix.a(pos);
                    preMatrix.a(pos);
                }
                // Positions are stored as a_3, negated c and b_3, in that order, while normals
                // keep c unnegated and are scaled by k.
                normal[offset] = (float) pos.a_3 * k;
                positions[offset] = (float) pos.a_3;
                normal[offset + 1] = (float) pos.c * k;
                positions[offset + 1] = (float) -pos.c;
                normal[offset + 2] = (float) pos.b_3 * k;
                positions[offset + 2] = (float) pos.b_3;
                offset += 3;
                // Each vertex past the first ring and first column closes the quad to its left and
                // below. With segmentsW 100, i 1 and j 1, the corners are a 102, b 101, c 0 and d
                // 1.
                if (j > 0 && i > 0) {
                    int a = ((segmentsW + 1) * i) + j;
                    int b = ((segmentsW + 1) * i) + j - 1;
                    int c = ((segmentsW + 1) * (i - 1)) + j - 1;
                    int d = ((segmentsW + 1) * (i - 1)) + j;
                    // the first ring around the pole only needs one triangle per segment
                    if (i != segmentsH && i == 1) {
                        elements[elementIndex++] = a;
                        elements[elementIndex++] = b;
                        elements[elementIndex++] = c;
                    } else {
                        elements[elementIndex++] = a;
                        elements[elementIndex++] = b;
                        elements[elementIndex++] = c;
                        elements[elementIndex++] = a;
                        elements[elementIndex++] = c;
                        elements[elementIndex++] = d;
                    }
                }
            }
        }
    }

    /**
     * Compares the touch point with the point made of the first three floats of N.c() after p.e()
     * is applied to that point. It accepts a distance up to getAngle()·√2/2, about 21.2 at 30
     * degrees. Centered stickers and any exception, including a buffer shorter than three floats,
     * give false.
     */
    @Override
    public final boolean handleDrag(org.b.h.a.b touchPosition) {
        boolean value = false;
        if (centered) {
            return value;
        }
        try {
            if (N == null || N.c() == null || N.c().capacity() < 3) {
                throw new Exception("center vector is null!!");
            }

            org.b.h.a.b touchPositionV = touchPosition.e();
            touchPositionV.a();
            FloatBuffer centerV = N.c();
            a_2 rotateMatrix = p.e();
            org.b.h.a.b CENTERV = new org.b.h.a.b(centerV.get(0), centerV.get(1), centerV.get(2));
            CENTERV.a();
            Log.i("eeeeee", "CENTERV:" + CENTERV);
            rotateMatrix.a(CENTERV);
            double distance = touchPositionV.d(CENTERV);
            double threshold = getAngle() * Math.sqrt(2.0d) / 2.0d;
            if (distance <= threshold) {
                value = true;
            }
            return value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Returns 2 for events handled on the idle path, including plain moves, and 1 after a drag
     * step or for other actions.
     */
    @Override
    public final int handleTouchMove(MotionEvent event, ProjectionModel modelSet, int[] viewport) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.touchState == TouchState.DRAGGING) {
                    Stack<org.b.h.a.b> picks = a(viewport, this.rotation);
                    double[] picked;
                    // The anchor is the middle of the bounding box of four picked points; any
                    // other count, or null, clears it.
                    if (picks != null && picks.size() == 4) {
                        double minX = Math.min(Math.min(Math.min(picks.get(0).a_3, picks.get(1).a_3), picks.get(2).a_3), picks.get(3).a_3);
                        double maxX = Math.max(Math.max(Math.max(picks.get(0).a_3, picks.get(1).a_3), picks.get(2).a_3), picks.get(3).a_3);
                        double minY = Math.min(Math.min(Math.min(picks.get(0).b_3, picks.get(1).b_3), picks.get(2).b_3), picks.get(3).b_3);
                        double maxY = Math.max(Math.max(Math.max(picks.get(0).b_3, picks.get(1).b_3), picks.get(2).b_3), picks.get(3).b_3);
                        picked = new double[]{(maxX + minX) / 2.0, (minY + maxY) / 2.0};
                    } else {
                        picked = null;
                    }
                    anchorPoint = picked;
                    touchStart = new double[]{event.getX(), event.getY()};
                    break;
                }
                if (this.touchState == TouchState.IDLE) {
                    this.touchDownTime = System.currentTimeMillis();
                    this.touchStart = new double[]{event.getX(), event.getY()};
                    return 2;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (this.touchState == TouchState.DRAGGING) {
                    if (this.anchorPoint != null) {
                        // The finger's offset from ACTION_DOWN is added to the anchor, so the
                        // sticker keeps its position relative to the finger instead of jumping
                        // under it.
                        double offsetX = event.getX() - touchStart[0];
                        double offsetY = event.getY() - touchStart[1];
                        Stack<org.b.h.a.b> picks = modelSet.pick(anchorPoint[0] + offsetX, anchorPoint[1] + offsetY, viewport);
                        if (picks != null && picks.size() == 2) {
                            org.b.h.a.b newTouchPosition = picks.get(1).e();
                            Log.i("xym", "cccc:" + t());
                            if (t() != null) {
                                t().e().b().a(newTouchPosition);
                                newTouchPosition.a();
                            }
                            // A zero offset leaves the center as it was.
                            if (offsetX != 0.0d || offsetY != 0.0d) {
                                updateCenter(newTouchPosition);
                            }
                            d(t());
                        }
                    }
                    break;
                }
                // a short tap on the sticker starts dragging it
                if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - this.touchDownTime < 300L
                        && distanceToPoint(event, touchStart[0], touchStart[1]) < 10.0) {
                    Stack<org.b.h.a.b> picks = modelSet.pick(event.getX(), event.getY(), viewport);
                    if (picks != null && picks.size() > 0) {
                        event.getX();
                        event.getY();
                        // handleDrag gets null unless the pick returns exactly two points; it then
                        // fails on the null and returns false from its catch.
                        if (handleDrag(picks.size() == 2 ? picks.get(1) : null)) {
                            this.touchState = TouchState.DRAGGING;
                        }
                    }
                }
                return 2;
            default:
                break;
        }
        return 1;
    }

    /**
     * Screen distance from the event's first pointer to (x, y).
     */
    private static double distanceToPoint(MotionEvent event, double x, double y) {
        double offsetX = 0.0d;
        double offsetY = 0.0d;
        try {
            offsetX = event.getX() - x;
            offsetY = event.getY() - y;
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        return Math.sqrt((offsetY * offsetY) + (offsetX * offsetX));
    }

    /**
     * Going back to IDLE also makes handleTouch ignore further gestures.
     */
    @Override
    public final void reset() {
        this.touchState = TouchState.IDLE;
    }

    /**
     * Consumes events only while the sticker is not IDLE, and reports this through its return
     * value.
     */
    @Override
    public final boolean handleTouch(MotionEvent event) {
        boolean result = this.touchState != TouchState.IDLE;
        if (!result) {
            return result;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    break;
                }
                // the first move decides whether the gesture is a pinch zoom or a twist
                if (this.gestureMode == 0) {
                    // The ratios compare the gesture's first step. Spacing from 200 to 220 gives
                    // 1.1, and a finger-line angle from 30 to 31 degrees gives about 1.033, so 0.1
                    // beats 0.033 and the gesture is a zoom. The mode then holds until a pointer
                    // goes down or up.
                    double pinchFactor = getPinchDistance(event) / this.lastPinchDistance;
                    double rotateFactor = Math.toDegrees(Math.atan(getPinchSlope(event))) / Math.toDegrees(Math.atan(this.lastPinchSlope));
                    if (Math.abs(pinchFactor - 1.0d) > Math.abs(rotateFactor - 1.0d)) {
                        this.gestureMode = GestureType.ZOOM;
                        zoomByPinch(event);
                        break;
                    }
                    // A rotate decision falls through, so the deciding step is also applied as a
                    // turn.
                    this.gestureMode = GestureType.ROTATE;
                } else if (this.gestureMode == GestureType.ZOOM) {
                    zoomByPinch(event);
                    break;
                }
                // atan gives angles in (-90, 90), so the difference jumps by about 180 when the
                // finger line passes vertical. Steps over 120 degrees are dropped, but the
                // baseline still moves on, so the next step is measured from here.
                double slope = getPinchSlope(event);
                double diff = Math.toDegrees(Math.atan(slope)) - Math.toDegrees(Math.atan(this.lastPinchSlope));
                if (Math.abs(diff) <= 120.0d) {
                    // Adding 360 before % keeps the result non-negative: rotation 10 and a step of
                    // -30 give 340.
                    this.rotation = ((float) (diff + this.rotation) + 360.0f) % 360.0f;
                    // Centered stickers take rotation into their texture coordinates; others get
                    // it from the value updateCenter builds.
                    if (centered) {
                        this.aq = true;
                    } else {
                        updateCenter(this.center);
                    }
                }
                this.lastPinchSlope = slope;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.lastPinchDistance = getPinchDistance(event);
                this.lastPinchSlope = getPinchSlope(event);
                this.gestureMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.gestureMode = 0;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Scales the angle by the spacing ratio and moves the baseline, so each step is relative to
     * the previous one: 30 degrees with spacing going from 100 to 150 gives 45.
     */
    private void zoomByPinch(MotionEvent pinchEvent) {
        double dist = getPinchDistance(pinchEvent);
        double newAngle = (dist / this.lastPinchDistance) * getAngle();
        if (newAngle > 180.0d) {
            newAngle = 180.0d;
        }
        setAngle(newAngle);
        this.lastPinchDistance = dist;
    }

    /**
     * Spacing between pointers 0 and 1. If reading a pointer throws IllegalArgumentException, any
     * offset not yet assigned stays 0.
     */
    private static double getPinchDistance(MotionEvent pinchEvent) {
        double offsetX = 0.0d;
        double offsetY = 0.0d;
        try {
            offsetX = pinchEvent.getX(0) - pinchEvent.getX(1);
            offsetY = pinchEvent.getY(0) - pinchEvent.getY(1);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        return Math.sqrt((offsetY * offsetY) + (offsetX * offsetX));
    }

    /**
     * A vertical finger line with the pointers apart gives an infinite float slope, whose atan is
     * 90 degrees.
     */
    private static float getPinchSlope(MotionEvent pinchEvent) {
        float posX0 = pinchEvent.getX(0);
        float posY0 = pinchEvent.getY(0);
        float posX1 = pinchEvent.getX(1);
        float posY1 = pinchEvent.getY(1);
        return (posY1 - posY0) / (posX1 - posX0);
    }

    /**
     * Regenerates positions from the current angle and matrices and uploads them on each call. The
     * index list goes up only after setAngle, with the flag true. The method is synchronized like
     * setAngle, so the angle and needsIndexUpdate it reads belong to the same update.
     */
    @Override
    public final synchronized void f_() {
        int segmentsH = (int) (angle / PI * segmentsW / 2.0F);
        int numVerts = (segmentsW + 1) * (segmentsH + 1);
        int numElements = ((segmentsW * 2) * segmentsH) * 3;
        float[] positions = new float[(numVerts * 3)];
        float[] normal = new float[(numVerts * 3)];
        int[] elements = new int[numElements];
        fillMeshData(segmentsH, positions, normal, elements);
        FloatBuffer verticesBuf = ByteBuffer.allocateDirect(positions.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) verticesBuf.put(positions)).position(0);
        if (this.needsIndexUpdate) {
            b_2.a(this.N.n(), verticesBuf, true);
            this.N.a(positions, true);
            IntBuffer elementsBuf = ByteBuffer.allocateDirect(numElements * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
            ((Buffer) elementsBuf.put(elements)).position(0);
            b_2.a(this.N.o(), elementsBuf, true);
            this.N.a(elements, true);
            this.needsIndexUpdate = false;
            return;
        }
        b_2.a(this.N.n(), verticesBuf, false);
    }

    /**
     * Regenerates texture coordinates for the current angle, rotation and centered mode and
     * uploads them; their count of two per vertex matches the mesh f_ builds for the same angle.
     */
    @Override
    protected final void a() {
        int segmentsH = (int) (angle / PI * segmentsW / 2.0F);
        int numVerts = (segmentsW + 1) * (segmentsH + 1);
        fillTextureCoords(segmentsH, numVerts * 2);
        FloatBuffer texBuf = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texBuf.put(textureCoords);
        b_2.a(this.N.p(), texBuf, true);
    }

    /**
     * Rebuilds textureCoords in the same ring and segment order as fillMeshData, so texture
     * coordinates and vertices line up index for index.
     */
    private void fillTextureCoords(int segmentsH, int numTexCoords) {
        this.textureCoords = new float[numTexCoords];
        int texIndex = 0;
        for (int i = 0; i <= segmentsH; i++) {
            double angleY = (double) i / segmentsH * this.angle;
            double cosY = Math.cos(angleY);
            double sinY = Math.sin(angleY);
            int j = 0;
            while (j <= segmentsW) {
                double angleZ = (double) j / segmentsW * (2 * PI);
                org.b.h.a.b pos = new org.b.h.a.b(Math.cos(angleZ) * sinY, Math.sin(angleZ) * sinY, cosY);
                double azimuth;
                // For a centered sticker the azimuth is turned back by rotation + 90 degrees, so
                // the turn happens in the texture. Otherwise atan2 gives back the segment angle
                // angleZ.
                if (centered) {
                    azimuth = Math.atan2(pos.b_3, pos.a_3) - Math.toRadians(this.rotation + 90.0f);
                } else {
                    azimuth = Math.atan2(pos.b_3, pos.a_3);
                }
                // the image is mapped radially, its center on the sticker's pole
                double radius = angleY / this.angle * this.stickerRadius;
                // For a 400×300 image stickerRadius is 250, so the rim at azimuth 0 maps to u =
                // (250 + 200)/400 = 1.125, while the image corner at about 36.9 degrees lands
                // exactly on u = 1, v = 1.
                double u = Math.cos(azimuth) * radius + this.width / 2.0;
                double v = Math.sin(azimuth) * radius + this.height / 2.0;
                int texIndex2 = texIndex + 1;
                this.textureCoords[texIndex] = (float) u / this.width;
                this.textureCoords[texIndex2] = (float) v / this.height;
                j++;
                texIndex = texIndex2 + 1;
            }
        }
    }

    public interface StickerListener {
    }

    /**
     * Values for touchState: handleTouchMove moves from IDLE to DRAGGING after a tap that hits the
     * sticker, and reset returns to IDLE.
     */
    public static final class TouchState {
        public static final int IDLE = 1;
        public static final int DRAGGING = 2;

        protected TouchState() {
        }
    }

    /**
     * Values for gestureMode; 0 means not yet decided.
     */
    private static final class GestureType {
        public static final int ZOOM = 1;
        public static final int ROTATE = 2;

        protected GestureType() {
        }
    }
    @Override
    public final void update() {
        this.ar = true;
    }
}
