/*
 * Adds a second UV set and a per-vertex pair of blend weights on top of the base mesh, so one mesh
 * can carry coordinates for two image sources plus the weights between them. The constructor sizes
 * the three arrays for a 100 by 50 grid and prepares two extra buffers. Subclasses fill the
 * arrays, call uploadBuffers once to create the buffers and updateBuffers later to refresh them.
 * setTarget hands the extra buffers' ids to a DualTextureShaderProgram, and b() frees them.
 */
package com.melsatra.insta360.sdk.render.mesh;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.render.c.a.DualTextureShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.b.b_2;
import org.b.c_2;
import org.b.d_2;

public class Geometry extends c_2 {

    protected int widthSegments = 100;
    protected int heightSegments = 50;
    protected float[] uvA;
    protected float[] uvB;
    protected float[] blend;
    protected d_2 uvBufferB;
    protected d_2 blendBuffer;
    protected DualTextureShaderProgram target;

    public Geometry() {
        // 101 * 51 = 5151 vertices, so each array holds 10302 floats: two UV components per
        // vertex, or for blend a weight and its complement.
        int vertexCount = (widthSegments + 1) * (heightSegments + 1);
        uvA = new float[2 * vertexCount];
        uvB = new float[2 * vertexCount];
        blend = new float[2 * vertexCount];
        uvBufferB = new d_2();
        blendBuffer = new d_2();
        // Both extra buffers are marked as float array buffers before any data is attached.
        uvBufferB.d = GLES20.GL_ARRAY_BUFFER;
        uvBufferB.b = b_2.a.FLOAT_BUFFER;
        blendBuffer.d = GLES20.GL_ARRAY_BUFFER;
        blendBuffer.b = b_2.a.FLOAT_BUFFER;
    }

    /**
     * Copies uvA into the buffer from N.p(), and uvB and blend into the two extra buffers. It
     * needs uploadBuffers to have run first, and must not run after b() has nulled the arrays.
     */
    protected final void updateBuffers() {
        Log.i("Geometry", "updateBuffers");
        FloatBuffer uvBuffer = ByteBuffer.allocateDirect(4 * uvA.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer.put(uvA);
        b_2.a(N.p(), uvBuffer, false);
        uvBuffer = ByteBuffer.allocateDirect(4 * uvB.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer.put(uvB);
        b_2.a(uvBufferB, uvBuffer, false);
        uvBuffer = ByteBuffer.allocateDirect(4 * blend.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer.put(blend);
        b_2.a(blendBuffer, uvBuffer, false);
    }

    @Override
    public void b() {
        if (uvBufferB != null) {
            GLES20.glDeleteBuffers(1, new int[]{uvBufferB.a}, 0);
            if (uvBufferB.c != null) {
                uvBufferB.c.clear();
                uvBufferB.c = null;
            }
            uvBufferB = null;
        }
        if (blendBuffer != null) {
            GLES20.glDeleteBuffers(1, new int[]{blendBuffer.a}, 0);
            if (blendBuffer.c != null) {
                blendBuffer.c.clear();
                blendBuffer.c = null;
            }
            blendBuffer = null;
        }
        uvA = null;
        blend = null;
        uvB = null;
        super.b();
    }

    /**
     * Wraps uvB and blend in new direct buffers, attaches them and hands each to b_2.a. Only then
     * does it refresh the target, so the target reads the ids as they stand after that step. uvA
     * is not handled here; the base mesh takes it through a(...).
     */
    protected final void uploadBuffers() {

        FloatBuffer mUVBufferB = ByteBuffer.allocateDirect(4 * this.uvB.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer mBlendBuffer = ByteBuffer.allocateDirect(4 * this.blend.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mUVBufferB.put(uvB);
        mBlendBuffer.put(blend);
        uvBufferB.c = mUVBufferB;
        blendBuffer.c = mBlendBuffer;

        b_2.a(uvBufferB);
        b_2.a(blendBuffer);
        updateTargets();
    }

    /**
     * Copies the current ids of the blend and second-UV buffers into the program; with no target
     * set it does nothing.
     */
    private void updateTargets() {
        if (target != null) {
            target.alphaBuffer = blendBuffer.a;
            target.secondTexCoordBuffer = uvBufferB.a;
        }
    }

    /**
     * The ids are pushed now and again by uploadBuffers, so setTarget can come before or after the
     * upload.
     */
    public final void setTarget(DualTextureShaderProgram target) {
        this.target = target;
        updateTargets();
    }
}
